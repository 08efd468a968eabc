/*
 * Hosts the about screen at the router path below, leaving layout and clicks to AboutViewDelegate
 * through the base class. It calls the status bar helper before creation and fades out when
 * closed.
 */
package com.zennora.mask.setting.page

import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.zennora.mask.comm.mvp.presenter.BaseActivity
import com.zennora.mask.comm.util.SystemUiHelper
import com.zennora.mask.setting.R
import com.zennora.mask.setting.page.contracts.AboutContract
import com.zennora.mask.setting.page.views.AboutViewDelegate

@Route(path = "/setting/page/about_activity")
class AboutActivity : BaseActivity<AboutContract.View>(), AboutContract.Presenter {
    override fun createView(): AboutContract.View {
        return AboutViewDelegate()
    }

    override fun finish() {
        super.finish()
        // Runs right after super.finish, so the closing screen fades out while the screen beneath
        // appears without animation.
        overridePendingTransition(R.anim.no_anim, R.anim.fade_out)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        SystemUiHelper.immersiveStatusBar(this)
        super.onCreate(savedInstanceState)
    }
}
