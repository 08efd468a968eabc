/*
 * Configures the shared message list page to show flower and comment-flower threads together, with
 * the msg_vote title and the blank_vote text for an empty list.
 */
package com.zennora.mask.message.page

import com.alibaba.android.arouter.facade.annotation.Route
import com.zennora.mask.message.R
import com.zennora.mask.message.bean.ThreadBean

@Route(path = "/message/page/votes")
class VoteMsgListActivity : BaseMsgListActivity() {

    override fun getThreadTypes(): List<ThreadBean.ThreadType> =
            listOf(ThreadBean.ThreadType.FLOWER, ThreadBean.ThreadType.COMMENT_FLOWER)

    override fun getPageTitle(): String =
            resources.getString(R.string.msg_vote)


    override fun getBlankTextId() =
            R.string.blank_vote

}
