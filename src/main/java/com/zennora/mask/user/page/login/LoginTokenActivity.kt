/*
 * Runs a WiFi login as soon as it is created, without any user action. onWiFiLogin picks a token
 * from the SDK response or from the intent extras. loginWithWiFiToken then sends it to the user
 * model under a loading dialog, stores the session and user, broadcasts login success, and may
 * open profile completion. The activity closes when the request finishes or when no token is
 * found.
 */
package com.zennora.mask.user.page.login

import android.content.Intent
import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.elbebex.auth.stub.WkSDKResp
import com.zennora.mask.comm.bean.UserBrief
import com.zennora.mask.comm.mvp.RequestCallBack
import com.zennora.mask.comm.mvp.presenter.BaseActivity
import com.zennora.mask.comm.network.NetworkParams
import com.zennora.mask.comm.receiver.LoginReceiver
import com.zennora.mask.comm.util.RxUtils
import com.zennora.mask.comm.util.WemeetSetting
import com.zennora.mask.user.R
import com.zennora.mask.user.entity.WiFiLoginResultJ
import com.zennora.mask.user.model.IUserModel
import com.zennora.mask.user.model.impl.UserModel
import com.zennora.mask.user.page.contracts.login.LoginTokenContract
import com.zennora.mask.user.page.views.login.LoginTokenViewDelegate
import io.reactivex.disposables.Disposable

@Route(path = "/user/page/login/token_activity")
class LoginTokenActivity :
        BaseActivity<LoginTokenContract.View>(),
        LoginTokenContract.Presenter {

    override fun createView(): LoginTokenViewDelegate {
        return LoginTokenViewDelegate()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onWiFiLogin()
    }

    val userMode: IUserModel = UserModel()

    /**
     * Each request sends the token, the current time in milliseconds as a string, and the type.
     */
    private fun loginWithWiFiToken(token: String, type: String) {
        register(RxUtils.defaultCallback(
                userMode.loginWiFi(token, (System.currentTimeMillis()).toString(), type),
                object : RequestCallBack<WiFiLoginResultJ> {
                    override fun onRequestStart(disposable: Disposable?) {
                        viewDelegate.showLoadingDialog()
                    }

                    override fun onResponse(data: WiFiLoginResultJ?) {
                        if (data != null) {
                            val user = data.user
                            val wifiUser = data.wifiUser
                            if (user != null) {
                                // The session and the saved user and token are updated before the
                                // broadcast, so they are in place before any listener reacts.
                                NetworkParams.updateSession(data.token, user)
                                NetworkParams.userUpdate(user)

                                WemeetSetting.saveUser(user)
                                NetworkParams.getToken()?.let { WemeetSetting.saveToken(it) }

                                val intent = Intent()
                                intent.action = LoginReceiver.ACTION_LOGIN_SUCCESS
                                // LoginActivity closes itself when it receives this action.
                                this@LoginTokenActivity.sendBroadcast(intent)

                                // Step 2: profile still needs completing
                                if (2 == user.step) {
                                    // Copies the user for the completion screen and prefers the
                                    // WiFi account's avatar when wifiUser is present.
                                    val userBrief = UserBrief().apply { update(user) }
                                    if (wifiUser != null) {
                                        userBrief.avatar = wifiUser.minAvartarUrl
                                    }
                                    ARouter.getInstance()
                                            .build("/user/page/profile_complete_activity")
                                            .withParcelable("user", userBrief)
                                            .navigation()
                                }
                            }
                        }
                    }

                    override fun onRequestError(error: String?) {
                    }

                    // Both animations are no_anim, so this screen closes without a visible
                    // transition.
                    override fun onFinish() {
                        viewDelegate.cancelLoadingDialog()
                        finish()
                        overridePendingTransition(R.anim.no_anim, R.anim.no_anim)
                    }
                })
        )
    }


    private fun onWiFiLogin() {
        var wifiType = intent.getStringExtra("wifi_type")
        if (wifiType == null) {
            wifiType = "app"
        }
        val wifiToken = intent.getStringExtra("wifi_token")
        // A code of 200 logs in with the response data as the token, and 1005 only closes the
        // screen. Any other code, or no decoded response, falls back to the wifi_token extra, and
        // closes if that is missing. For example, code 500 with wifi_token "t" calls
        // loginWithWiFiToken("t", wifiType).
        val resp = WkSDKResp.decode(intent)
        val retCode: Int? = resp?.mRetCode
        if (retCode == null || retCode != 200) {
            if (retCode == null || retCode != 1005) {
                if (wifiToken != null) {
                    loginWithWiFiToken(wifiToken, wifiType)
                } else {
                    finish()
                }
            } else {
                finish()
            }
        } else {
            // resp cannot be null here because retCode was read from it and equals 200.
            val mData = resp!!.mData
            loginWithWiFiToken(mData, wifiType)
        }
    }
}
