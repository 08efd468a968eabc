/*
 * Draws the date header of the user feed list, reading the header string as a time in epoch
 * seconds.
 */
package com.zennora.mask.feed.page.view

import com.zennora.mask.feed.R
import com.zennora.mask.feed.bean.FeedSectionBean
import com.zennora.mask.feed.page.adapter.FeedsAdapter

import java.util.Locale

import org.joda.time.DateTime

class UserFeedsAdapter(sectionLayoutId:Int): FeedsAdapter(sectionLayoutId) {
    override fun convertHead(helper: FeedViewHolder?, item: FeedSectionBean?) {
        val header = item?.header ?: return
        val dateInMillions = try {
            header.toLong() * 1000
        }catch (e:NumberFormatException){
            // A header that is not a number shows the current date instead.
            System.currentTimeMillis()
        }

        val dateTime = DateTime(dateInMillions)
        helper?.setText(R.id.feed_item_section_day_text, dateTime.dayOfMonth.toString())
        helper?.setText(R.id.feed_item_section_month_text, dateTime.monthOfYear().asShortText)
        // The weekday is always in English with a trailing dot, e.g. "Mon."; the month follows the
        // default locale.
        helper?.setText(R.id.feed_item_section_week_text, "${dateTime.dayOfWeek().getAsShortText(Locale.ENGLISH)}.")
    }
}
