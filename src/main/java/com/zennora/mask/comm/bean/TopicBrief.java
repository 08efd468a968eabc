/*
 * Basic topic data from JSON: uid, name and a creation time in seconds. Its parcel layout is uid,
 * name, time, and Topic appends its own field after these. The fields are protected so Topic's
 * local constructor can set them directly.
 */
package com.zennora.mask.comm.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

public class TopicBrief extends BaseBean implements Parcelable {

    public static final Parcelable.Creator<TopicBrief> CREATOR = new Parcelable.Creator<TopicBrief>() {
        @Override
        public TopicBrief createFromParcel(Parcel source) {
            return new TopicBrief(source);
        }

        @Override
        public TopicBrief[] newArray(int size) {
            return new TopicBrief[size];
        }
    };

    @JSONField(name = "uid")
    protected String uid;
    @JSONField(name = "name")
    protected String name;
    /**
     * Seconds as an int, the same unit Topic's local constructor stores from
     * System.currentTimeMillis() / 1000.
     */
    @JSONField(name = "created_at")
    protected int time;

    public TopicBrief() {
    }

    /**
     * Reads uid, name, time in writeToParcel's order; a subclass constructor continues reading
     * right after this call returns.
     */
    protected TopicBrief(Parcel in) {
        this.uid = in.readString();
        this.name = in.readString();
        this.time = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getName() {
        return name;
    }

    public int getTime() {
        return time;
    }

    public String getUid() {
        return uid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uid);
        dest.writeString(this.name);
        dest.writeInt(this.time);
    }
}
