/*
 * Routed activity that pairs BaseActivity with SMSGetViewDelegate as its view. Apart from
 * supplying that view, it adds no logic to what BaseActivity provides.
 */
package com.zennora.mask.user.page

import com.alibaba.android.arouter.facade.annotation.Route
import com.zennora.mask.comm.mvp.presenter.BaseActivity
import com.zennora.mask.user.page.contracts.SMSGetContract
import com.zennora.mask.user.page.views.SMSGetViewDelegate

/**
 * 获取短信验证
 */
@Route(path = "/user/page/sms_get_activity")
class SMSGetActivity:BaseActivity<SMSGetContract.View>(),SMSGetContract.Presenter{
    override fun createView() = SMSGetViewDelegate()
}
