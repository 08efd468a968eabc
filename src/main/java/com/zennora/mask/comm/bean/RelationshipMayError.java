/*
 * A Relationship that may also carry "error" and "message" values; isValid is true whenever no
 * error value was set, since it starts as null.
 */
package com.zennora.mask.comm.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class RelationshipMayError extends Relationship {
    @JSONField(name = "error")
    private String error = null;
    @JSONField(name = "message")
    private String message = null;

    public boolean isValid() {
        return error == null;
    }
}
