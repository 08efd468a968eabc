/*
 * Fields shared by user-related message payloads, read by Gson: the "ct" number and a "user"
 * object, here mapped to UserShipBrief rather than the UserBrief that feed messages use.
 */
package com.zennora.mask.message.bean.content;

import com.google.gson.annotations.SerializedName;
import com.zennora.mask.comm.bean.UserShipBrief;

/**
 * extend from {@link MessageContentBase}
 */
public class MessageCustomUserBase extends MessageContentBase {
    @SerializedName("ct")
    private int time;
    @SerializedName("user")
    private UserShipBrief user;

    public int getTime() {
        return time;
    }

    public UserShipBrief getUser() {
        return user;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setUser(UserShipBrief user) {
        this.user = user;
    }
}
