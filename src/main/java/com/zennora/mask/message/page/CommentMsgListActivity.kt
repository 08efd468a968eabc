/*
 * Configures the shared message list page for comment threads only, with its title from the
 * msg_comment string and the blank_comment text shown when nothing is listed.
 */
package com.zennora.mask.message.page

import com.alibaba.android.arouter.facade.annotation.Route
import com.zennora.mask.message.R
import com.zennora.mask.message.bean.ThreadBean

@Route(path = "/message/page/comments")
class CommentMsgListActivity : BaseMsgListActivity() {

    override fun getThreadTypes(): List<ThreadBean.ThreadType> =
            listOf(ThreadBean.ThreadType.COMMENT)

    override fun getPageTitle() =
            resources.getString(R.string.msg_comment)

    override fun getBlankTextId() =
            R.string.blank_comment
}
