/*
 * Hosts the login entry screen and acts as its own presenter, turning view actions into a WiFi SDK
 * login or route navigation. From onCreate until onDestroy it listens for the login-success
 * broadcast and closes itself when one arrives, so a login completed on another screen also
 * dismisses this one. Each finish call slides the screen out toward the bottom.
 */
package com.zennora.mask.user.page.login

import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.elbebex.auth.openapi.WkLogin
import com.zennora.mask.comm.mvp.presenter.BaseActivity
import com.zennora.mask.comm.receiver.LoginReceiver
import com.zennora.mask.comm.receiver.ReceiverCallback
import com.zennora.mask.user.R
import com.zennora.mask.user.page.contracts.login.LoginContract
import com.zennora.mask.user.page.views.login.LoginViewDelegate

@Route(path = "/user/page/login_activity")
class LoginActivity :
        BaseActivity<LoginContract.View>(),
        LoginContract.Presenter {
    override fun createView(): LoginViewDelegate {
        return LoginViewDelegate()
    }

    /**
     * The exit animation is set after super.finish so that it replaces the default close
     * transition.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.no_anim, R.anim.slide_out_bottom)
    }

    private val terms_url =
            "http://terms.example/mask/static/web_root/termsofuse.html?sign=YOUR_SIGN&t=97a102a7"

    override fun loginWithWiFi() {
        // Starts the WiFi SDK login with this activity as the context.
        WkLogin.login(this)
    }

    override fun loginWithPhone() {
        ARouter.getInstance()
                .build("/user/page/login/phone_activity")
                .navigation(this)
    }
    override fun loginWithWeixin() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val filter = IntentFilter().apply {
            addAction(LoginReceiver.ACTION_LOGIN_SUCCESS)
        }
        // This registration pairs with the unregister in onDestroy. The receiver field already
        // exists at this point because property initializers run at construction.
        registerReceiver(receiver, filter)
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(receiver)
    }

    val receiver = LoginReceiver(object : ReceiverCallback {
        override fun onReceive(intent: Intent?) {
            // Null intents and any other action are ignored; only login success closes the screen.
            if (intent != null && intent.action == LoginReceiver.ACTION_LOGIN_SUCCESS) {
                this@LoginActivity.finish()
            }
        }
    })

    override fun openTermsAndPrivacy() {
        // Opens the shared web view route, passing the terms address and a localized title as
        // string extras.
        ARouter.getInstance()
                .build("/comm/page/web_view_activity")
                .withString("url", terms_url)
                .withString("title", resources.getString(R.string.terms_and_privacy))
                .navigation(this)
    }
}
