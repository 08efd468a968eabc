package com.zennora.mask.user.entity

import com.alibaba.fastjson.annotation.JSONField
import com.zennora.mask.comm.bean.BaseBean

/**
 * WiFiUser
 */
data class WiFiUser(
        @JSONField(name = "loginPath") var loginPath: String,
        @JSONField(name = "minHeadImgUrl") var minAvartarUrl: String,
        @JSONField(name = "nickname") var nickname: String,
        @JSONField(name = "sex") var gender: String,
        @JSONField(name = "unionId") var uid: String
): BaseBean()
