/*
 * Full user profile: UserShipBrief data plus tel, topic and feed counts, creation time and step
 * from JSON. Its parcel appends these five ints, in that order, after UserShipBrief's fields.
 * createUser builds one from a UserBrief by copying only the basic identity fields.
 */
package com.zennora.mask.comm.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

public class User extends UserShipBrief implements Parcelable {

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
    @JSONField(name = "tel")
    private int tel;
    @JSONField(name = "topic_c")
    private int topics_count;
    @JSONField(name = "feed_c")
    private int feeds_count;
    @JSONField(name = "created_at")
    private int created_time;
    @JSONField(name = "step")
    private int step;

    public User() {
    }

    /**
     * Reads tel, topics_count, feeds_count, created_time and step in the order writeToParcel
     * writes them, after super has consumed the UserShipBrief data.
     */
    protected User(Parcel in) {
        super(in);
        this.tel = in.readInt();
        this.topics_count = in.readInt();
        this.feeds_count = in.readInt();
        this.created_time = in.readInt();
        this.step = in.readInt();
    }

    /**
     * Returns null for null input. Copies avatar, gender, nickname and uid only; checked,
     * threadId, relationship, locate, mood, noFeeds and the counts keep their defaults. Gender
     * comes through getGender, so an unknown value arrives as SEX_FAMLE.
     */
    public static User createUser(UserBrief userBrief) {
        if (userBrief == null) {
            return null;
        }
        User user = new User();
        user.setAvatar(userBrief.getAvatar());
        user.setGender(userBrief.getGender());
        user.setNickname(userBrief.getNickname());
        user.setUid(userBrief.getUid());
        return user;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getCreated_time() {
        return created_time;
    }

    public int getFeeds_count() {
        return feeds_count;
    }

    public int getStep() {
        return step;
    }

    public int getTel() {
        return tel;
    }

    public int getTopics_count() {
        return topics_count;
    }

    public void setCreated_time(int created_time) {
        this.created_time = created_time;
    }

    public void setFeeds_count(int feeds_count) {
        this.feeds_count = feeds_count;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public void setTel(int tel) {
        this.tel = tel;
    }

    public void setTopics_count(int topics_count) {
        this.topics_count = topics_count;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.tel);
        dest.writeInt(this.topics_count);
        dest.writeInt(this.feeds_count);
        dest.writeInt(this.created_time);
        dest.writeInt(this.step);
    }
}
