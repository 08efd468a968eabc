package com.zennora.mask.user.entity

import com.alibaba.fastjson.annotation.JSONField
import com.zennora.mask.comm.bean.BaseBean

/**
 * 登出API返回信息
 */
data class LogoutResult(
        @JSONField(name = "msg") var msg: String = "ok"
): BaseBean()
