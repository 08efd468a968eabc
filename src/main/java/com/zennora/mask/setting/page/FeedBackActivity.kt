/*
 * Hosts the feedback screen. FeedBackViewDelegate draws it, and a tap on its open-app text calls
 * openWeiXin here. That method starts another app's launcher activity in a new task, and the
 * screen fades out on finish.
 */
package com.zennora.mask.setting.page

import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.zennora.mask.comm.mvp.presenter.BaseActivity
import com.zennora.mask.comm.util.SystemUiHelper
import com.zennora.mask.setting.R
import com.zennora.mask.setting.page.contracts.FeedBackContract
import com.zennora.mask.setting.page.views.FeedBackViewDelegate

@Route(path = "/setting/page/feedback_activity")
class FeedBackActivity : BaseActivity<FeedBackContract.View>(), FeedBackContract.Presenter {
    override fun createView(): FeedBackViewDelegate {
        return FeedBackViewDelegate()
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.no_anim, R.anim.fade_out)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        SystemUiHelper.immersiveStatusBar(this)
        super.onCreate(savedInstanceState)
    }

    /**
     * Builds a MAIN/LAUNCHER intent aimed at a fixed package and activity, as a home-screen icon
     * would. Any exception from startActivity, such as when that app is missing, is caught and
     * dropped, so the tap then does nothing beyond the view's copy and toast.
     */
    override fun openWeiXin() {
        val name = ComponentName("com.tencent.mm",
                "com.tencent.mm.ui.LauncherUI")
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        intent.component = name
        try {
            startActivity(intent)
        } catch (e: Exception) {
        }

    }
}
