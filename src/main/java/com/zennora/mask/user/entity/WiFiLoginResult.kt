package com.zennora.mask.user.entity

import com.alibaba.fastjson.annotation.JSONField
import com.zennora.mask.comm.bean.BaseBean
import com.zennora.mask.comm.bean.User

/**
 * WiFiLoginResult
 */
data class WiFiLoginResult(
        @JSONField(name = "wifi_user") var wifiUser: WiFiUser ,
        @JSONField(name = "user") var user: User,
        @JSONField(name = "token") var token: String
): BaseBean()
