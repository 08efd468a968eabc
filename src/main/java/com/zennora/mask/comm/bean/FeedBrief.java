/*
 * Parcelable feed bean that fastjson reads from the keys in its JSONField annotations. The parcel
 * constructor and writeToParcel move its ten fields in one fixed order, and FeedShipBrief extends
 * both by calling super first.
 */
package com.zennora.mask.comm.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * A feed as a list shows it. Parcel layout: uid, user, topic, content, audio, photo, city,
 * weather, comment count, created time; subclasses append after it.
 */
public class FeedBrief extends BaseBean implements Parcelable {

    /**
     * Builds a FeedBrief from a parcel; FeedShipBrief declares its own creator, so its extra
     * fields are read too.
     */
    public static final Creator<FeedBrief> CREATOR = new Creator<FeedBrief>() {
        @Override
        public FeedBrief createFromParcel(Parcel source) {
            return new FeedBrief(source);
        }

        @Override
        public FeedBrief[] newArray(int size) {
            return new FeedBrief[size];
        }
    };
    @JSONField(name = "uid")
    private String uid;
    @JSONField(name = "user")
    private UserBrief user;
    @JSONField(name = "topic")
    private TopicBrief topic;
    @JSONField(name = "content")
    private String content;
    @JSONField(name = "audio")
    private Audio audio;
    @JSONField(name = "photo")
    private List<Photo> photo;
    @JSONField(name = "city")
    private String city;
    @JSONField(name = "weather")
    private String weather;
    /**
     * Number of comments; 0 when the key is missing.
     */
    @JSONField(name = "comment_c")
    private int commentCount;
    /**
     * Seconds.
     */
    @JSONField(name = "created_at")
    private long createdTime;

    /**
     * No-arg constructor for fastjson.
     */
    public FeedBrief() {
    }

    /**
     * Must read in exactly writeToParcel's order, since a Parcel has no field names; a mismatch
     * shifts every later value.
     */
    protected FeedBrief(Parcel in) {
        uid = in.readString();
        user = in.readParcelable(UserBrief.class.getClassLoader());
        // Nested beans go through readParcelable with their own class loader, and a null written
        // for them reads back as null.
        topic = in.readParcelable(TopicBrief.class.getClassLoader());
        content = in.readString();
        audio = in.readParcelable(Audio.class.getClassLoader());
        // Pairs with writeTypedList: a null photo list is written as length -1 and read back as
        // null, and an empty list comes back as an empty ArrayList.
        photo = in.createTypedArrayList(Photo.CREATOR);
        city = in.readString();
        weather = in.readString();
        commentCount = in.readInt();
        createdTime = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public UserBrief getUser() {
        return user;
    }

    public void setUser(UserBrief user) {
        this.user = user;
    }

    public TopicBrief getTopic() {
        return topic;
    }

    public void setTopic(TopicBrief topic) {
        this.topic = topic;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Audio getAudio() {
        return audio;
    }

    public void setAudio(Audio audio) {
        this.audio = audio;
    }

    public List<Photo> getPhoto() {
        return photo;
    }

    public void setPhoto(List<Photo> photo) {
        this.photo = photo;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getWeather() {
        return weather;
    }

    public void setWeather(String weather) {
        this.weather = weather;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keeps the layout that FeedShipBrief appends to; a field added here needs its read at the
        // same spot in the constructor.
        dest.writeString(uid);
        dest.writeParcelable(user, flags);
        dest.writeParcelable(topic, flags);
        dest.writeString(content);
        dest.writeParcelable(audio, flags);
        // Each Photo is written through its own writeToParcel without a class name, which is why
        // the reader must name Photo.CREATOR.
        dest.writeTypedList(photo);
        dest.writeString(city);
        dest.writeString(weather);
        dest.writeInt(commentCount);
        dest.writeLong(createdTime);
    }
}
