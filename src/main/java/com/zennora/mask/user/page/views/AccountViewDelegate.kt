/*
 * Drives the account settings screen inside the toolbar base view: initViews sets the title and
 * wires two rows to one click handler. A tap on the social row asks the presenter to open a route.
 * A tap on the logout row opens a confirmation dialog whose callback comes back to confirmClick,
 * and only the right-hand button leads to presenter.logout.
 */
package com.zennora.mask.user.page.views

import android.view.View

import com.zennora.mask.comm.mvp.view.BaseToolbarView
import com.zennora.mask.comm.util.DebouncedClickUtil
import com.zennora.mask.comm.widget.ConfirmDialogFragment
import com.zennora.mask.user.R
import com.zennora.mask.user.page.contracts.AccountContract

class AccountViewDelegate : BaseToolbarView<AccountContract.Presenter>(),
        AccountContract.View, ConfirmDialogFragment.ConfirmClickListener,
        View.OnClickListener {

    var social_view: View? = null

    var logout_view: View? = null
    override fun enableSwipeBack(): Boolean {
        return true
    }

    /**
     * The dialog opened in onClick calls this method; a left press does nothing, so the session is
     * kept.
     */
    override fun confirmClick(left: Boolean, right: Boolean) {
        if (right) {
            presenter.logout()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_account
    }

    override fun isSupportAppbar(): Boolean {
        return true
    }

    override fun initViews(rootView: View?) {
        super.initViews(rootView)
        setToolbarTitle(resources.getString(R.string.user_account_tool_bar_title))
        initLocalViews(rootView)
    }

    private fun initLocalViews(rootView: View?) {
        // Without a root view neither row gets a listener, and both fields stay null.
        rootView ?: return
        social_view = rootView.findViewById(R.id.item_social_relative)
        social_view?.setOnClickListener(this)
        logout_view = rootView.findViewById(R.id.item_logout_relative)
        logout_view?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // When DebouncedClickUtil reports a fast click the tap is ignored, so a quick double tap
        // cannot open two dialogs or two pages.
        if (DebouncedClickUtil.isFastClick(v)) {
            return
        }
        when (v?.id) {
            R.id.item_social_relative -> {
                presenter.openActivity("/user/page/social_account_activity", null)
            }
            R.id.item_logout_relative -> {
                ConfirmDialogFragment(activity, "确定退出？", "取消", "确定")
                        .setConfirmClickListener(this)
                        .show()
            }
        }
    }
}
