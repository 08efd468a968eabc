/*
 * Pairs the account screen's view with a presenter that can log out and open another screen by
 * route string, with optional Bundle extras.
 */
package com.zennora.mask.user.page.contracts

import android.os.Bundle
import com.zennora.mask.comm.mvp.contract.IPresenterDelegate
import com.zennora.mask.comm.mvp.contract.IViewDelegate

interface AccountContract {

    interface View : IViewDelegate<Presenter>

    interface Presenter : IPresenterDelegate<View> {
        fun logout()
        fun openActivity(uri: String, bundle: Bundle?)
    }
}
