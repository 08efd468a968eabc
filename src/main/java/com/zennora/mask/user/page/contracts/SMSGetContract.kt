/*
 * Pairs the SMS-get view and presenter types; neither adds members to its base delegate.
 */
package com.zennora.mask.user.page.contracts

import com.zennora.mask.comm.mvp.contract.IPresenterDelegate
import com.zennora.mask.comm.mvp.contract.IViewDelegate

interface SMSGetContract {

    interface View : IViewDelegate<Presenter>

    interface Presenter : IPresenterDelegate<View>

}
