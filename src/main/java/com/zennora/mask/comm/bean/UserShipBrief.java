/*
 * Extends UserBrief with the viewer's relationship code, a location, a mood and a no-feeds value
 * from JSON, plus a client-set nickname initial for indexing. The relationship checks delegate to
 * the static helpers in Relationship. update copies the UserBrief display fields first and then
 * relationship, locate and mood from another instance.
 */
package com.zennora.mask.comm.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Adds relationship, locate, mood and noFeeds after UserBrief's fields in the parcel.
 */
public class UserShipBrief extends UserBrief implements Parcelable {

    public static final int REL_NO = 0;
    public static final int REL_SELF = 1;
    public static final int REL_FOLLOWING = 2;
    public static final int REL_FOLLOWED = 3;
    public static final int REL_EACH = 4;
    public static final int REL_BLOCKING = 5;
    public static final int REL_BLOCKED = 6;

    @JSONField(name = "relationship")
    private int relationship;

    @JSONField(name = "locate")
    private String locate;

    @JSONField(name = "mood")
    private String mood;

    /**
     * The server's "no_feeds" value; the recommend notice shows the user at full opacity when it is 1.
     */
    @JSONField(name = "no_feeds")
    private int noFeeds;

    /**
     * Transient and absent from the parcel, so an unparcelled copy holds the char 0 until
     * setNickFirstPinyin is called again.
     */
    private transient char nickFirstPinyin;

    public UserShipBrief() {
    }

    /**
     * Continues right after UserBrief's threadId, reading relationship, locate, mood and noFeeds
     * in writeToParcel's order.
     */
    protected UserShipBrief(Parcel in) {
        super(in);
        this.relationship = in.readInt();
        this.locate = in.readString();
        this.mood = in.readString();
        this.noFeeds = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getLocate() {
        return locate;
    }

    public int getNoFeeds() {
        return noFeeds;
    }

    public void setNoFeeds(int noFeeds) {
        this.noFeeds = noFeeds;
    }

    public String getMood() {
        return mood;
    }

    public int getRelationship() {
        return relationship;
    }

    /**
     * Delegates to Relationship.isAttention, so codes 2 and 4 return true.
     */
    public boolean isAttention() {
        return Relationship.isAttention(relationship);
    }

    /** Upper-cased first pinyin letter of the nickname, for the contacts index; set on the client. */
    public char getNickFirstPinyin() {
        return nickFirstPinyin;
    }

    public void setNickFirstPinyin(char nickFirstPinyin) {
        this.nickFirstPinyin = nickFirstPinyin;
    }

    /** True while the user can still be followed. */
    public boolean canAttend() {
        return !isAttention();
    }

    public boolean isBlocked() {
        return Relationship.isBlocked(relationship);
    }

    /**
     * Delegates to Relationship.isFollowed, so codes 3 and 4 return true.
     */
    public boolean isFollowed() {
        return Relationship.isFollowed(relationship);
    }

    public void setLocate(String locate) {
        this.locate = locate;
    }

    public void setMood(String mood) {
        this.mood = mood;
    }

    public void setRelationship(int relationship) {
        this.relationship = relationship;
    }

    /**
     * noFeeds and nickFirstPinyin are not copied. This overload runs only when the argument's
     * static type is UserShipBrief; otherwise UserBrief.update runs and copies just the display
     * fields.
     */
    public UserShipBrief update(UserShipBrief ucb) {
        super.update(ucb);
        setRelationship(ucb.getRelationship());
        setLocate(ucb.getLocate());
        setMood(ucb.getMood());
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.relationship);
        dest.writeString(this.locate);
        dest.writeString(this.mood);
        dest.writeInt(this.noFeeds);
    }
}
