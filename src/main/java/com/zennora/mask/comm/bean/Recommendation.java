/*
 * Pairs a seed string with one page of recommended UserShipBrief entries, read from the JSON keys
 * "seed" and "users"; it has no parcel support.
 */
package com.zennora.mask.comm.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class Recommendation extends BaseBean {
    @JSONField(name = "seed")
    private String seed;
    @JSONField(name = "users")
    private BasePageBean<UserShipBrief> userShipBriefs;

    public String getSeed() {
        return seed;
    }

    public BasePageBean<UserShipBrief> getUserShipBriefs() {
        return userShipBriefs;
    }

    public void setSeed(String seed) {
        this.seed = seed;
    }

    public void setUserShipBriefs(BasePageBean<UserShipBrief> userShipBriefs) {
        this.userShipBriefs = userShipBriefs;
    }
}
