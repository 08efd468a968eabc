/*
 * Pairs the SMS-verify view and presenter types; neither adds members to its base delegate.
 */
package com.zennora.mask.user.page.contracts

import com.zennora.mask.comm.mvp.contract.IPresenterDelegate
import com.zennora.mask.comm.mvp.contract.IViewDelegate

interface SMSVerifyContract {

    interface View : IViewDelegate<Presenter>

    interface Presenter : IPresenterDelegate<View>

}
