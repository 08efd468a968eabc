/*
 * Popup descriptor with a title and a string type from JSON; getType turns the string into one of
 * the int constants.
 */
package com.zennora.mask.comm.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class Popup extends BaseBean {

    public static final int TYPE_UNKNOWN = 0;

    public static final int TYPE_FOLLOW = 1;

    @JSONField(name = "title")
    private String title;
    @JSONField(name = "type")
    private String typeStr;

    public String getTitle() {
        return title;
    }

    /**
     * Only the exact string "follow" maps to TYPE_FOLLOW; null, empty or any other value gives
     * TYPE_UNKNOWN.
     */
    public int getType() {
        if ("follow".equals(typeStr)) {
            return TYPE_FOLLOW;
        }
        return TYPE_UNKNOWN;
    }

    public String getTypeStr() {
        return typeStr;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTypeStr(String typeStr) {
        this.typeStr = typeStr;
    }
}
