package com.zennora.mask.user

import android.app.Application

import com.elbebex.auth.openapi.WkLogin
import com.zennora.mask.comm.IModuleLoader

/**
 * 用户模块加载
 */
class UserModuleLoader: IModuleLoader {

    /**
     * This module gives no tag, priority 0; init turns on the WiFi login SDK.
     */
    override fun getTag(): String? = null

    override fun getPriority(): Int = 0

    override fun init(application: Application?) {
        WkLogin.init()
    }
}
