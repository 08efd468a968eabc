/*
 * Builds the caves screen: a toolbar, a tab strip and a view pager of per-topic feed pages, laid
 * over a floating player. initViews finds the pager and tab strip, sets the title, and wires the
 * pager before binding the tab strip to it. Topics arrive later through onTopics, which appends
 * them to the pager adapter's list and then refreshes both the pager and the strip.
 */
package com.zennora.mask.feed.page.view

import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup

import com.alibaba.android.arouter.launcher.ARouter
import com.flyco.tablayout.SlidingTabLayout
import com.flyco.tablayout.listener.OnTabSelectListener
import com.zennora.mask.comm.bean.Topic
import com.zennora.mask.comm.bean.TopicBrief
import com.zennora.mask.comm.bean.UserBrief
import com.zennora.mask.comm.mvp.view.BaseFloatPlayerView
import com.zennora.mask.feed.R
import com.zennora.mask.feed.page.contract.UserCavesContract

class UserCavesViewDelegate(var user:UserBrief?): BaseFloatPlayerView<UserCavesContract.Presenter>() , UserCavesContract.View{

    var viewPager:ViewPager? = null

    var tabLayout: SlidingTabLayout? = null

    var listTopics: List<Topic>? = null

    override fun isSupportAppbar(): Boolean {
        return true
    }

    override fun enableSwipeBack(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_user_caves
    }

    override fun initViews(rootView: View?) {
        super.initViews(rootView)
        viewPager = rootView?.findViewById(R.id.user_cave_view_pager)
        tabLayout = rootView?.findViewById(R.id.user_cave_tab)
        setToolbarTitle("我的熊洞")
        // Order matters: initTabLayout binds the strip to the pager, so the pager must already
        // have its adapter.
        initViewPager()
        initTabLayout()
    }

    private fun initViewPager() {
        // The adapter starts with no topics; pages appear only once onTopics adds to its list.
        viewPager?.let { pager ->
            pager.adapter = UserTopicsTabAdapter(user, ArrayList(),activity.supportFragmentManager)
            // Keeps up to two pages on each side of the current one alive.
            pager.offscreenPageLimit = 2
            pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                override fun onPageSelected(position: Int) {
                }
            })
        }
    }


    override fun onTopics(list:List<TopicBrief>) {
        val adapter = viewPager?.adapter as? UserTopicsTabAdapter
        // Appends rather than replaces, so repeated calls add duplicate tabs.
        adapter?.listTopics?.addAll(list)
        adapter?.notifyDataSetChanged()
        // The strip builds its tabs separately from the adapter and needs its own refresh.
        tabLayout?.notifyDataSetChanged()
    }

    private fun initTabLayout() {
        tabLayout?.let {
            it.setViewPager(viewPager)
            it.currentTab = 0
            it.setOnTabSelectListener(object :OnTabSelectListener{
                override fun onTabReselect(position: Int) {

                }

                override fun onTabSelect(position: Int) {

                }
            })
        }
    }

    override fun getContentView(): ViewGroup {
        return findViewById(R.id.user_cave_content)
    }

    override fun getFloatPlayer(): FloatPlayer {
        // The cast throws if the route yields null or a different type.
        return ARouter.getInstance().build("/feed/model/play").navigation() as FloatPlayer
    }
}
