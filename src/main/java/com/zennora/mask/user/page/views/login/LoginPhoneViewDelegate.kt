/*
 * Builds its screen from a WkH5AuthorView instead of a layout and registers that view with the
 * WiFi parameters. A successful authorization becomes navigation to the token login route. The
 * view is kept in a field so onDestroy can call destory on it after the base cleanup.
 */
package com.zennora.mask.user.page.views.login

import android.os.Bundle
import android.view.View

import com.elbebex.auth.assit.WkAuthCallback
import com.elbebex.auth.openapi.WkH5AuthorView
import com.zennora.mask.comm.mvp.view.BaseToolbarView
import com.zennora.mask.user.page.contracts.login.LoginPhoneContract
import com.zennora.mask.user.utils.WiFiUtil

class LoginPhoneViewDelegate : BaseToolbarView<LoginPhoneContract.Presenter>(), LoginPhoneContract.View {

    var wkH5AuthorView: WkH5AuthorView? = null

    override fun getLayoutId(): Int = 0

    override fun isSupportAppbar(): Boolean = false

    override fun getCustomRootView(): View {

        val wkH5AuthorView = WkH5AuthorView(activity)
        wkH5AuthorView.registerApp(WiFiUtil.getWiFiParams(activity))
        wkH5AuthorView.setAuthorizationCallback(object : WkAuthCallback {
            override fun onSuccess(code: String?) {

                val bundle = Bundle()
                // The success code is passed on as wifi_token, with wifi_type fixed to web for
                // this path.
                bundle.putString("wifi_token", code)
                bundle.putString("wifi_type", "web")

                presenter.openActivity("/user/page/login/token_activity", bundle)

            }

            override fun onFailed(error: String?) {
            }
        })
        this.wkH5AuthorView = wkH5AuthorView

        return wkH5AuthorView
    }

    /**
     * Left empty without calling super, so the base initViews does not run for this screen.
     */
    override fun initViews(rootView: View?) {

    }

    override fun onDestroy() {
        super.onDestroy()
        wkH5AuthorView?.destory()
    }
}
