/*
 * Supplies the activity_sms_get layout to the toolbar base view and adds no behavior of its own
 * for its contract's presenter.
 */
package com.zennora.mask.user.page.views

import com.zennora.mask.comm.mvp.view.BaseToolbarView
import com.zennora.mask.user.R
import com.zennora.mask.user.page.contracts.SMSGetContract

class SMSGetViewDelegate : BaseToolbarView<SMSGetContract.Presenter>(), SMSGetContract.View {

    override fun getLayoutId(): Int = R.layout.activity_sms_get


}
