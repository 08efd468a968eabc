/*
 * Shows the social account layout on a toolbar screen and sets its title. It then looks up the row
 * and label views for two linked accounts and keeps them in fields, without attaching any
 * listeners here.
 */
package com.zennora.mask.user.page.views

import android.view.View
import android.widget.TextView

import com.zennora.mask.comm.mvp.view.BaseToolbarView
import com.zennora.mask.user.R
import com.zennora.mask.user.page.contracts.SocialAccountContract

class SocialAccountViewDelegate : BaseToolbarView<SocialAccountContract.Presenter>(), SocialAccountContract.View {

    var wifiView: View? = null
    var wifiBindTextView: TextView? = null

    var weixinView: View? = null
    var weixinBindTextView: TextView? = null

    override fun getLayoutId(): Int = R.layout.activity_social_account

    override fun enableSwipeBack(): Boolean = true

    override fun initViews(rootView: View?) {
        super.initViews(rootView)

        setToolbarTitle("社交账号")

        rootView?.run {

            // findViewById returns null for an id missing from the layout, so each of these fields
            // may stay null.
            wifiView = findViewById(R.id.item_wifi_relative)
            wifiBindTextView = findViewById(R.id.item_wifi_name_text)

            weixinView = findViewById(R.id.item_weixin_relative)
            weixinBindTextView = findViewById(R.id.item_weixin_name_text)
        }
    }
}
