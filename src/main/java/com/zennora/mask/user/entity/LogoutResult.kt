package com.zennora.mask.user.entity

import com.alibaba.fastjson.annotation.JSONField
import com.zennora.mask.comm.bean.BaseBean

/**
 * 登出API返回信息 (one no-arg constructor, so fastjson can build it without kotlin-reflect)
 */
class LogoutResult : BaseBean() {
        @JSONField(name = "msg") var msg: String = "ok"
}
