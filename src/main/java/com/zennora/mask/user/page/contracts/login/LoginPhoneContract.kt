/*
 * Pairs the phone-login view with a presenter whose only action opens a screen by route string,
 * passing optional Bundle extras.
 */
package com.zennora.mask.user.page.contracts.login

import android.os.Bundle
import com.zennora.mask.comm.mvp.contract.IPresenterDelegate
import com.zennora.mask.comm.mvp.contract.IViewDelegate

interface LoginPhoneContract {

    interface View : IViewDelegate<Presenter>

    interface Presenter : IPresenterDelegate<View>{
        fun openActivity(uri: String, bundle: Bundle?)
    }

}
