/*
 * Carries a relationship code from the JSON key "relationship" and provides static tests on such
 * codes, which UserShipBrief also calls for its own field.
 */
package com.zennora.mask.comm.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class Relationship extends BaseBean {

    public static final int NULL = 0;
    public static final int SELF = 1;
    public static final int FOLLOWER = 2;
    public static final int FLOLLOWING = 3;
    public static final int FRIEND = 4;
    public static final int BLOCKED = 5;

    @JSONField(name = "relationship")
    private int relationship;

    /**
     * True for FOLLOWER (2) and FRIEND (4), while isFollowed matches FLOLLOWING (3) and FRIEND, so
     * a FRIEND code passes both tests.
     */
    public static boolean isAttention(int relationship) {
        return relationship == FOLLOWER || relationship == FRIEND;
    }

    public static boolean isBlocked(int relationship) {
        return BLOCKED == relationship;
    }

    public static boolean isFollowed(int relationship) {
        return relationship == FLOLLOWING || relationship == FRIEND;
    }

    public int getRelationship() {
        return relationship;
    }


    public void setRelationship(int relationship) {
        this.relationship = relationship;
    }
}
