/*
 * When ARouter injects a TextEditActivity, this copies its "title", "content", "len" and "lines"
 * extras into the matching fields. Each field keeps its current value when its extra is absent.
 * The SerializationService it looks up is not used by these four fields.
 */
package com.zennora.mask.setting.page

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

open class `TextEditActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(`object`: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val target = `object` as TextEditActivity

        target.title = target.intent.getStringExtra("title") ?: target.title
        target.content = target.intent.getStringExtra("content") ?: target.content
        target.len = target.intent.getIntExtra("len", target.len)
        target.lines = target.intent.getIntExtra("lines", target.lines)
    }
}
