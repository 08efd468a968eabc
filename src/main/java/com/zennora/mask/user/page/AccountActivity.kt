/*
 * Account screen that acts as its own presenter, with an AccountViewDelegate as the view, and
 * handles logout and ARouter navigation requests from it. Logout shows a loading dialog and
 * broadcasts ACTION_LOGOUT_SUCCESS when a response arrives. On finish it dismisses the dialog and
 * closes the activity.
 */
package com.zennora.mask.user.page

import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.orhanobut.logger.Logger
import com.zennora.mask.comm.mvp.RequestCallBack
import com.zennora.mask.comm.mvp.presenter.BaseActivity
import com.zennora.mask.comm.receiver.LoginReceiver
import com.zennora.mask.comm.util.RxUtils
import com.zennora.mask.user.entity.LogoutResult
import com.zennora.mask.user.model.IUserModel
import com.zennora.mask.user.model.impl.UserModel
import com.zennora.mask.user.page.contracts.AccountContract
import com.zennora.mask.user.page.views.AccountViewDelegate

import io.reactivex.disposables.Disposable

@Route(path = "/user/page/account_activity")
class AccountActivity : BaseActivity<AccountContract.View>(), AccountContract.Presenter {
    /**
     * Each activity instance creates its own UserModel, while the UserApi behind it is shared.
     */
    val userModel: IUserModel

    init {
        userModel = UserModel()
    }

    override fun createView(): AccountViewDelegate {
        return AccountViewDelegate()
    }

    override fun logout() {
        register(RxUtils.defaultCallback(userModel.logout(), object : RequestCallBack<LogoutResult> {
            override fun onFinish() {
                getViewDelegate().cancelLoadingDialog()
                this@AccountActivity.finish()
            }

            override fun onRequestError(error: String?) {
                Logger.d("xxxx")
                Toast.makeText(this@AccountActivity, error, Toast.LENGTH_SHORT).show()
            }

            override fun onRequestStart(b: Disposable?) {
                getViewDelegate().showLoadingDialog()
            }

            // UserModel.logout's doOnNext has already cleared the stored token, user and session
            // before the value travels downstream to this callback, so receivers of the broadcast
            // see a logged-out state.
            override fun onResponse(data: LogoutResult?) {
                //发送退出广播
                val intent = Intent()
                intent.action = LoginReceiver.ACTION_LOGOUT_SUCCESS
                sendBroadcast(intent)
            }

        }))
    }

    /**
     * bundle may be null; it is attached to the route, and navigation starts from this activity as
     * the context.
     */
    override fun openActivity(uri: String, bundle: Bundle?) {
        ARouter.getInstance().build(uri).with(bundle).navigation(this)
    }
}
