/*
 * Supplies the activity_login_wifi_on_result layout to the toolbar base view with the app bar
 * turned off, and adds nothing more.
 */
package com.zennora.mask.user.page.views.login

import com.zennora.mask.comm.mvp.view.BaseToolbarView
import com.zennora.mask.user.R
import com.zennora.mask.user.page.contracts.login.LoginTokenContract

class LoginTokenViewDelegate : BaseToolbarView<LoginTokenContract.Presenter>(), LoginTokenContract.View {

    override fun getLayoutId(): Int = R.layout.activity_login_wifi_on_result

    override fun isSupportAppbar(): Boolean = false


}
