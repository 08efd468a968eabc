/*
 * Parcelable comment bean. fastjson fills it from the keys in its JSONField annotations, and the
 * parcel constructor and writeToParcel carry the same fields in one fixed order, so a Comment can
 * be rebuilt from a Parcel.
 */
package com.zennora.mask.comm.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A comment on a feed. Parcel layout: uid, user, content, audio, created time, vote, vote count;
 * subclasses append after it.
 */
public class Comment extends BaseBean implements Parcelable {

    /**
     * FeedShipBrief reads its hot comments with this creator, so every element comes back as a
     * plain Comment.
     */
    public static final Creator<Comment> CREATOR = new Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel source) {
            return new Comment(source);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };
    @JSONField(name = "uid")
    private String uid;
    @JSONField(name = "user")
    private UserBrief user;
    @JSONField(name = "content")
    private String content;
    @JSONField(name = "audio")
    private Audio audio;
    /**
     * Seconds.
     */
    @JSONField(name = "created_at")
    private long createdTime;
    @JSONField(name = "vote")
    private int vote;
    @JSONField(name = "vote_c")
    private int voteCount;

    public Comment() {
    }

    /**
     * Protected so that subclasses can read these fields first and then their own; the order must
     * match writeToParcel exactly.
     */
    protected Comment(Parcel in) {
        uid = in.readString();
        // readParcelable needs a class loader that can load UserBrief; a null user written by
        // writeParcelable reads back as null.
        user = in.readParcelable(UserBrief.class.getClassLoader());
        content = in.readString();
        audio = in.readParcelable(Audio.class.getClassLoader());
        createdTime = in.readLong();
        vote = in.readInt();
        voteCount = in.readInt();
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

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public int getVote() {
        return vote;
    }

    public void setVote(int vote) {
        this.vote = vote;
    }

    public int getVoteCount() {
        return voteCount;
    }

    public void setVoteCount(int voteCount) {
        this.voteCount = voteCount;
    }

    /**
     * Writes the same seven values the parcel constructor reads, in the same order, and subclasses
     * append after them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeParcelable(user, flags);
        dest.writeString(content);
        dest.writeParcelable(audio, flags);
        dest.writeLong(createdTime);
        dest.writeInt(vote);
        dest.writeInt(voteCount);
    }
}
