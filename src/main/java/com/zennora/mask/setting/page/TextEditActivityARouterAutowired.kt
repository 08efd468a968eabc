package com.zennora.mask.setting.page

import com.alibaba.android.arouter.b.a
import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe

/**
 * Fills TextEditActivity's fields from its intent extras; any other object throws
 * ClassCastException.
 */
open class `TextEditActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(`object`: Any) {
        a.a()
        serializationService = a.a(SerializationService::class.java)
        val target = `object` as TextEditActivity

        // Absent extras leave each field at its current value.
        target.title = target.intent.getStringExtra("title") ?: target.title
        target.content = target.intent.getStringExtra("content") ?: target.content
        target.len = target.intent.getIntExtra("len", target.len)
        target.lines = target.intent.getIntExtra("lines", target.lines)
    }
}
