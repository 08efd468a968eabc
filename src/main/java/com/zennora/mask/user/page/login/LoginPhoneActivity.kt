/*
 * Hosts the phone-login screen and acts as its own presenter, navigating by route when the view
 * asks.
 */
package com.zennora.mask.user.page.login

import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.zennora.mask.comm.mvp.presenter.BaseActivity
import com.zennora.mask.user.page.contracts.login.LoginPhoneContract
import com.zennora.mask.user.page.views.login.LoginPhoneViewDelegate

@Route(path = "/user/page/login/phone_activity")
class LoginPhoneActivity : BaseActivity<LoginPhoneContract.View>(), LoginPhoneContract.Presenter {
    override fun createView(): LoginPhoneViewDelegate {
        return LoginPhoneViewDelegate()
    }

    override fun openActivity(uri: String, bundle: Bundle?) {
        ARouter.getInstance()
                .build(uri)
                .with(bundle)
                .navigation(this)

        // Closes this screen right after starting the target, so pressing back on the target does
        // not return here.
        finish()
    }
}
