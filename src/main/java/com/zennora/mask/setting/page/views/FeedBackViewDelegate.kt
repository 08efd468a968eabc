/*
 * Builds the feedback screen from activity_feedback. It shows a message embedding a contact id and
 * a button that copies that id to the clipboard, shows a toast and asks the presenter to open the
 * external app. Its close button finishes the activity and, on Lollipop and later, is pushed below
 * the status bar.
 */
package com.zennora.mask.setting.page.views

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import android.support.constraint.ConstraintLayout
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.zennora.mask.comm.mvp.view.BaseToolbarView
import com.zennora.mask.setting.R
import com.zennora.mask.setting.page.contracts.FeedBackContract

class FeedBackViewDelegate : BaseToolbarView<FeedBackContract.Presenter>(), FeedBackContract.View {
    var contentTextView: TextView? = null
    var openWeixinView: View? = null

    var closeView: View? = null

    /**
     * Assigned at the end of initViews, so click handlers that run later see it. It stays null if
     * the system service is not a ClipboardManager.
     */
    var clipBoardMngr: ClipboardManager? = null
    override fun getLayoutId(): Int = R.layout.activity_feedback

    override fun isSupportAppbar(): Boolean = false

    override fun enableSwipeBack(): Boolean {
        return true
    }

    override fun initViews(rootView: View?) {
        super.initViews(rootView)
        if (rootView != null) {
            openWeixinView = rootView.findViewById(R.id.feedback_open_weixin_text)
            openWeixinView?.setOnClickListener {
                // With no clipboard manager the copy is skipped, yet the toast still shows and the
                // presenter still opens the app.
                if (null != clipBoardMngr) {
                    clipBoardMngr!!.primaryClip = ClipData.newPlainText(
                            "text",
                            rootView.resources.getString(R.string.setting_feedback_weixin_id))
                }
                Toast.makeText(rootView.context, rootView.resources.getString(R.string.copied_to_clipboard), Toast.LENGTH_SHORT).show()
                presenter.openWeiXin()
            }

            contentTextView = rootView.findViewById(R.id.feedback_content_text)
            // The content string serves as a format pattern, with the contact id as its single
            // argument.
            contentTextView?.text =
                    String.format(rootView.resources.getString(R.string.setting_feedback_content),
                            rootView.resources.getString(R.string.setting_feedback_weixin_id))
            closeView = rootView.findViewById(R.id.about_close_image)
            closeView?.setOnClickListener { activity.finish() }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val statusBarHeight = getStatusBarHeight()
                val lp = closeView?.layoutParams as? ConstraintLayout.LayoutParams
                if (null != lp) {
                    lp.topMargin += statusBarHeight
                }
            }
            clipBoardMngr = activity.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        }
    }
}
