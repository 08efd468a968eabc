/*
 * Turns each fetched page of feeds into rows for the user feed list, putting a date header before
 * the first feed of each day. The rows are drawn with UserFeedsAdapter.
 */
package com.zennora.mask.feed.page.view

import com.zennora.mask.comm.bean.FeedShipBrief
import com.zennora.mask.feed.R
import com.zennora.mask.feed.bean.FeedSectionBean
import com.zennora.mask.feed.page.contract.FeedsContract

import org.joda.time.DateTime

class UserFeedsFragmentViewDelegate: FeedListViewDelegate<FeedsContract.Presenter<*>>() {

    override fun getAdapter(): UserFeedsAdapter {
        return UserFeedsAdapter(R.layout.feed_item_section)
    }

    override fun convertFeeds(refresh:Boolean,pageBean: MutableList<FeedShipBrief>?): List<FeedSectionBean?> {
        val result = mutableListOf<FeedSectionBean?>()
        if (refresh){
            // After this clear the adapter is empty, so a refreshed page always starts with a
            // header.
            feedAdapter?.data?.clear()
        }
        pageBean?.let {
            if (it.isNotEmpty()){
                var index = it.size
                // Walks from the last feed back to the first, prepending each one. For example,
                // feeds f1 and f2 on one day and f3 on the next give f1, f2, header(f3), f3.
                while (index>0){
                    val daysInYear = DateTime(it[index -1].createdTime * 1000).dayOfYear
                    result.add(0,FeedSectionBean.fromFeedShipBrief(it[index -1],presenter.container,presenter.getPlayerState(it[index - 1])))
                    // A header goes in front of any feed whose day differs from the day of the
                    // feed before it.
                    if (index>1 && daysInYear!=DateTime(it[index-2].createdTime *1000).dayOfYear){
                        result.add(0,FeedSectionBean(true,it[index-1].createdTime.toString()))
                    }
                    index--
                }
                // The first day of this page needs a header unless it continues the last day already shown
                feedAdapter?.let { adapter ->
                    val data = adapter.data
                    if (data != null && data.isNotEmpty()) {
                        val daysInYearLast = DateTime(data.last().t.createdTime * 1000).dayOfYear
                        if (DateTime(it[0].createdTime * 1000).dayOfYear == daysInYearLast) return result
                    }
                    result.add(0,FeedSectionBean(true,it[0].createdTime.toString()))
                }
            }
        }
        return result
    }
}
