/*
 * Pairs the token-login view and presenter types; neither adds members, because the activity
 * starts login itself.
 */
package com.zennora.mask.user.page.contracts.login

import com.zennora.mask.comm.mvp.contract.IPresenterDelegate
import com.zennora.mask.comm.mvp.contract.IViewDelegate

interface LoginTokenContract {

    interface View : IViewDelegate<Presenter>

    interface Presenter : IPresenterDelegate<View>

}
