/*
 * Renders the mine tab fragment and turns taps on its rows into presenter calls, taking results
 * back through the MineContract.View callbacks. initViews looks up every row, registers this class
 * as their click listener and fills in the current version name. The presenter later pushes the
 * profile counts, the cache size and the version-check outcome. The version row is disabled while
 * a check runs and re-enabled in onCheckVersion, which also refreshes the upgrade badge from
 * stored settings. onLogout hides the caves row that onUserProfile shows.
 */
package com.zennora.mask.user.page.views

import android.view.View
import android.widget.TextView

import com.zennora.mask.comm.bean.User
import com.zennora.mask.comm.mvp.view.BaseView
import com.zennora.mask.comm.util.AppInfoUtils
import com.zennora.mask.comm.util.DebouncedClickUtil
import com.zennora.mask.comm.util.WemeetSetting
import com.zennora.mask.user.R
import com.zennora.mask.user.page.contracts.MineContract

class MineViewDelegate : BaseView<MineContract.Presenter>(), MineContract.View, View.OnClickListener {

    private var aboutView: View? = null

    private var feedBackView: View? = null

    private var cavesView: View? = null
    private var cavesContentTextView: TextView? = null

    private var profileView: View? = null
    private var securityView: View? = null

    private var clearCacheView: View? = null
    private var clearCacheSizeView: TextView? = null
    private var checkVersionIcon: View? = null
    private var checkVersionVersionView: TextView? = null
    private var checkVersionView: View? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_mine
    }

    override fun initViews(rootView: View?) {
        // Nothing is bound without a root view; every field then stays null, and later callbacks
        // skip their views through null-checked calls.
        rootView?:return
        aboutView = rootView.findViewById(R.id.mine_banner_about_image)
        aboutView?.setOnClickListener(this)

        feedBackView = rootView.findViewById(R.id.mine_banner_feed_image)
        feedBackView?.setOnClickListener(this)

        cavesView = rootView.findViewById(R.id.mine_caves_relative)
        cavesView?.setOnClickListener(this)
        cavesContentTextView = rootView.findViewById(R.id.mine_caves_content_text)

        profileView = rootView.findViewById(R.id.mine_item_profile_relative)
        profileView?.setOnClickListener(this)

        securityView = rootView.findViewById(R.id.mine_item_security_relative)
        securityView?.setOnClickListener(this)

        clearCacheView = rootView.findViewById(R.id.mine_item_clear_cache_relative)
        clearCacheView?.setOnClickListener(this)
        clearCacheSizeView = rootView.findViewById(R.id.mine_item_clear_cache_content)

        checkVersionView = rootView.findViewById(R.id.mine_item_version_relative)
        checkVersionView?.setOnClickListener(this)
        checkVersionIcon = rootView.findViewById(R.id.mine_item_version_icon)
        // This must run after checkVersionIcon is assigned, because setVersionTipIconVisibility
        // returns early while the icon is null.
        setVersionTipIconVisibility()
        checkVersionVersionView = rootView.findViewById(R.id.mine_item_version_content)
        checkVersionVersionView?.text = AppInfoUtils.getCurrentVersionName(activity)
    }

    override fun onClick(v: View?) {
        if (DebouncedClickUtil.isFastClick(v)) {
            return
        }
        when (v?.id) {
            R.id.mine_banner_about_image -> {
                presenter.openAboutActivity()
            }

            R.id.mine_banner_feed_image -> {
                presenter.openFeedbackActivity()
            }

            R.id.mine_caves_relative -> {
                presenter.openSelfCavesActivity()
            }

            R.id.mine_item_profile_relative -> {
                presenter.openSelfProfileActivty()
            }

            R.id.mine_item_security_relative -> {
                presenter.openAccountActivity()
            }

            R.id.mine_item_clear_cache_relative -> {
                presenter.clearCache()
            }

            R.id.mine_item_version_relative -> {
                // No method other than onCheckVersion re-enables the row, so it stays disabled
                // until the presenter reports back.
                presenter.checkVersion()
                // 检查完成前禁用，避免重复点击
                checkVersionView?.isEnabled = false
            }
        }
    }

    override fun onUserProfile(user: User) {
        // The caves row is shown only once a profile arrives, and onLogout hides it again.
        cavesView?.visibility = View.VISIBLE
        cavesContentTextView?.apply {
            val briefLiteral = this@MineViewDelegate.resources.getString(R.string.user_profile_topics_brief)
            // The brief resource is a format pattern filled with topics_count and then
            // feeds_count, so 3 topics and 5 feeds appear in that order.
            text = String.format(briefLiteral, user.topics_count, user.feeds_count)
        }
    }

    override fun onCacheSize(sizeLiteral: String) {
        clearCacheSizeView?.text = sizeLiteral
    }

    override fun onClearCache() {

    }

    override fun onCheckVersion(version: String) {
        // The version argument is not read; the badge is recomputed from the stored upgrade
        // version instead.
        checkVersionView?.isEnabled = true
        setVersionTipIconVisibility()
    }

    override fun onLogout() {
        cavesView?.visibility = View.GONE
    }

    /**
     * Shows the new-version badge when the version stored by WemeetSetting is above the installed
     * version code. For example, stored 12 against installed 10 shows it, while stored 10 against
     * installed 10 hides it. Without a host activity or the icon view it does nothing.
     */
    private fun setVersionTipIconVisibility() {
        val hostActivity = activity?: return
        val versionIcon = checkVersionIcon ?: return
        val trackedVersion = WemeetSetting.getAppUpgradeNewVersion(hostActivity)
        val currentVersion = AppInfoUtils.getCurrentVersionCode(hostActivity)
        versionIcon.visibility = if (trackedVersion > currentVersion) View.VISIBLE else View.GONE
    }
}
