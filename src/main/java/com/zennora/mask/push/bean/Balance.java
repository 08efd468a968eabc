/*
 * Fastjson bean that maps the "ws" key of a response onto wsUrl.
 */
package com.zennora.mask.push.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.zennora.mask.comm.bean.BaseBean;

public class Balance extends BaseBean {
    @JSONField(name = "ws")
    private String wsUrl;

    public String getWsUrl() {
        return wsUrl;
    }

    public void setWsUrl(String wsUrl) {
        this.wsUrl = wsUrl;
    }
}
