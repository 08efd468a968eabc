/*
 * Login chooser built on BaseView rather than the toolbar variant. initViews wires the WiFi,
 * phone, terms and close controls, and each tap goes to a presenter method except close, which
 * finishes the activity directly.
 */
package com.zennora.mask.user.page.views.login

import android.view.View

import com.zennora.mask.comm.mvp.view.BaseView
import com.zennora.mask.user.R
import com.zennora.mask.user.page.contracts.login.LoginContract

class LoginViewDelegate : BaseView<LoginContract.Presenter>(), LoginContract.View {

    override fun getLayoutId(): Int = R.layout.activity_login

    var wifiLoginView: View? = null

    var weixinLoginView: View? = null

    var phoneLoginView: View? = null

    override fun initViews(rootView: View?) {
        rootView?.run {

            // Stored in fields, unlike the terms and close views below, which are only wired.
            wifiLoginView = findViewById(R.id.login_wifi_linear)
            wifiLoginView?.setOnClickListener {
                presenter.loginWithWiFi()
            }

            phoneLoginView = findViewById(R.id.login_phone_text)
            phoneLoginView?.setOnClickListener {
                presenter.loginWithPhone()
            }

            findViewById<View>(R.id.login_terms_view)?.setOnClickListener {
                presenter.openTermsAndPrivacy()
            }

            findViewById<View>(R.id.close_image)?.setOnClickListener {
                activity.finish()
            }
        }
    }
}
