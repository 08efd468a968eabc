/*
 * A TopicBrief plus a feed count from "feeds_c", parcelled as one int after TopicBrief's uid, name
 * and time. The String constructor builds a topic on the client with its own uid and timestamp.
 */
package com.zennora.mask.comm.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.UUID;

public class Topic extends TopicBrief implements Parcelable {

    public static final Creator<Topic> CREATOR = new Creator<Topic>() {
        @Override
        public Topic createFromParcel(Parcel source) {
            return new Topic(source);
        }

        @Override
        public Topic[] newArray(int size) {
            return new Topic[size];
        }
    };
    @JSONField(name = "feeds_c")
    private int feedCount;

    public Topic() {
    }

    protected Topic(Parcel in) {
        super(in);
        feedCount = in.readInt();
    }

    /**
     * Fills the inherited fields directly: a random UUID uid, the given name, and the creation
     * time in whole seconds truncated to int, e.g. 12345678 ms becomes 12345. feedCount stays 0.
     */
    public Topic(String topicName) {
        this.uid = UUID.randomUUID().toString();
        this.name = topicName;
        this.time = Long.valueOf(System.currentTimeMillis() / 1000).intValue();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getFeedCount() {
        return feedCount;
    }

    public void setFeedCount(int feedCount) {
        this.feedCount = feedCount;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(feedCount);
    }
}
