/*
 * Supplies one feed page per topic to the caves pager. It counts pages by the shared listTopics,
 * which onTopics in the view delegate appends to.
 */
package com.zennora.mask.feed.page.view

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

import com.zennora.mask.comm.bean.TopicBrief
import com.zennora.mask.comm.bean.UserBrief
import com.zennora.mask.feed.page.UserFeedsFragment

class UserTopicsTabAdapter(var user:UserBrief?,var listTopics:MutableList<TopicBrief>,fm: FragmentManager): FragmentStatePagerAdapter(fm) {

    override fun getCount(): Int {
        // Zero topics means no pages.
        return listTopics.size
    }

    override fun getItem(position: Int): Fragment {
        // Each new page gets the topic and user under the keys that UserFeedsFragment reads in
        // onActivityCreated.
        val fragment = UserFeedsFragment()
        val bundle = Bundle()
        bundle.putParcelable("topic", listTopics[position])
        bundle.putParcelable("user",user)
        fragment.arguments = bundle
        return fragment
    }

    /**
     * The tab strip labels each page with its topic's name; the screen's seeded topic has none.
     */
    override fun getPageTitle(position: Int): CharSequence {
        return listTopics[position].name ?: ""
    }
}
