/*
 * Defines the login screen's presenter actions: login by WiFi, phone or Weixin, and opening the
 * terms page. The view adds no members.
 */
package com.zennora.mask.user.page.contracts.login

import com.zennora.mask.comm.mvp.contract.IPresenterDelegate
import com.zennora.mask.comm.mvp.contract.IViewDelegate

interface LoginContract {
    interface View : IViewDelegate<Presenter> {
    }

    interface Presenter : IPresenterDelegate<View> {
        fun loginWithWiFi()
        fun loginWithPhone()
        fun loginWithWeixin()
        fun openTermsAndPrivacy()
    }
}
