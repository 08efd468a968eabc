/*
 * Builds the about screen from activity_about, with no app bar and with swipe-back enabled.
 * initViews wires a close button that finishes the activity and moves it below the status bar. It
 * also makes the content text open the debug screen through the application instance.
 */
package com.zennora.mask.setting.page.views

import android.app.Activity
import android.os.Build
import android.support.constraint.ConstraintLayout
import android.view.View
import com.zennora.mask.comm.BaseApplication
import com.zennora.mask.comm.mvp.view.BaseToolbarView
import com.zennora.mask.setting.R
import com.zennora.mask.setting.page.contracts.AboutContract

class AboutViewDelegate : BaseToolbarView<AboutContract.Presenter>(), AboutContract.View {
    var closeView: View? = null
    override fun getLayoutId(): Int = R.layout.activity_about

    override fun isSupportAppbar(): Boolean = false

    override fun enableSwipeBack(): Boolean {
        return true
    }

    override fun initViews(rootView: View?) {
        super.initViews(rootView)
        if (rootView != null) {
            closeView = rootView.findViewById(R.id.about_close_image)
            closeView?.setOnClickListener { activity.finish() }
            // On Lollipop and later, the close button's top margin grows by the status bar height.
            // For example, a 16 px margin with a 24 px bar becomes 40 px. This happens only when
            // the button's params are ConstraintLayout ones.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val statusBarHeight = getStatusBarHeight()
                val lp = closeView?.layoutParams as? ConstraintLayout.LayoutParams
                if (null != lp) {
                    lp.topMargin += statusBarHeight
                }
            }

            val debugText = rootView.findViewById<View>(R.id.about_content_text)
            debugText.setOnClickListener { BaseApplication.getInstance().startDebugActivity(activity as Activity) }
        }
    }
}
