/*
 * Reads the threadList extra of a FollowerListActivity intent and turns it into the activity's
 * thread collection through the router's serialization service; this runs when
 * FollowerListActivity calls ARouter inject.
 */
package com.zennora.mask.message.page

import com.alibaba.android.arouter.facade.model.TypeWrapper
import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.zennora.mask.message.bean.ThreadBean

/**
 * Fills the autowired fields of [FollowerListActivity] from its launching intent.
 */
open class `FollowerListActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as FollowerListActivity
        val service = serializationService
        // Without a serialization service the field is left untouched, so threadList stays null
        // and the activity queries its follower threads itself.
        if (service != null) {
            substitute.threadList = service.parseObject(substitute.intent.getStringExtra("threadList"),
                    object : TypeWrapper<Collection<ThreadBean>>() {}.type)
        }
    }
}
