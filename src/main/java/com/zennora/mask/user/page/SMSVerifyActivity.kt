/*
 * Routed activity that pairs BaseActivity with SMSVerifyViewDelegate as its view. Apart from
 * supplying that view, it adds no logic to what BaseActivity provides.
 */
package com.zennora.mask.user.page

import com.alibaba.android.arouter.facade.annotation.Route
import com.zennora.mask.comm.mvp.presenter.BaseActivity
import com.zennora.mask.user.page.contracts.SMSVerifyContract
import com.zennora.mask.user.page.views.SMSVerifyViewDelegate

@Route(path = "/user/page/sms_verify_activity")
class SMSVerifyActivity:BaseActivity<SMSVerifyContract.View>(),SMSVerifyContract.Presenter{
    override fun createView() = SMSVerifyViewDelegate()
}
