/*
 * Holds a user's identity and display fields from JSON, plus a client-side selection flag and the
 * chat thread id. UserShipBrief and User extend it and append their own parcel data after these
 * six fields. update copies nickname, avatar and gender from another brief, leaving uid, checked
 * and threadId unchanged.
 */
package com.zennora.mask.comm.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Users are equal by uid; checked is selection state kept in the parcel as one byte, followed by
 * threadId.
 */
public class UserBrief extends BaseBean implements Parcelable {

    public static final int SEX_MALE = 1;
    public static final int SEX_FAMLE = 2;
    public static final int SEX_UNKONW = 0;
    public static final Creator<UserBrief> CREATOR = new Creator<UserBrief>() {
        @Override
        public UserBrief createFromParcel(Parcel source) {
            return new UserBrief(source);
        }

        @Override
        public UserBrief[] newArray(int size) {
            return new UserBrief[size];
        }
    };
    @JSONField(name = "uid")
    private String uid;
    @JSONField(name = "nickname")
    private String nickname;
    @JSONField(name = "avatar")
    private String avatar;
    /**
     * Starts as SEX_FAMLE, so an object built without a gender value reports female.
     */
    @JSONField(name = "gender")
    private int gender = SEX_FAMLE;
    /**
     * Selection state set on the client through setChecked or the five-argument constructor; it
     * has no JSON key mapping.
     */
    private boolean checked = false;
    /**
     * The one-to-one chat thread with this user, as the server sees it from the current user.
     */
    @JSONField(name = "mtd")
    private String threadId;

    public UserBrief() {
    }

    /**
     * Must mirror writeToParcel exactly, because subclass constructors resume reading right after
     * threadId.
     */
    protected UserBrief(Parcel in) {
        this.uid = in.readString();
        this.nickname = in.readString();
        this.avatar = in.readString();
        this.gender = in.readInt();
        this.checked = in.readByte() != 0;
        this.threadId = in.readString();
    }

    /**
     * Leaves threadId null.
     */
    public UserBrief(String uid, String nickname, String avatar, int gender, boolean checked) {
        this.uid = uid;
        this.nickname = nickname;
        this.avatar = avatar;
        this.gender = gender;
        this.checked = checked;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Matches on uid alone, so two briefs with uid "a" are equal even if their nicknames differ;
     * when the uids differ it falls back to BaseBean's equals. Requires this object's uid to be
     * non-null.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof UserBrief) {
            UserBrief ub = (UserBrief) obj;
            if (uid.equals(ub.getUid())) {
                return true;
            }
        }
        return super.equals(obj);
    }

    public String getAvatar() {
        return avatar;
    }

    public boolean getChecked() {
        return checked;
    }

    /**
     * The normalization is written back into the field, so after one call the stored value is
     * SEX_FAMLE and later parcels carry 2 instead of 0.
     */
    public int getGender() {
        // 未知性别按女性处理
        if (gender == SEX_UNKONW) {
            gender = SEX_FAMLE;
        }
        return gender;
    }

    public String getNickname() {
        return nickname;
    }

    public String getThreadId() {
        return threadId;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public String getUid() {
        return uid;
    }

    /**
     * Uses only uid, so briefs equal under equals by uid hash alike; uid must be non-null here.
     */
    @Override
    public int hashCode() {
        return uid.hashCode();
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Checks the raw field without getGender's normalization, so a stored 0 returns false until
     * getGender has been called.
     */
    public boolean isFemale() {
        return gender == SEX_FAMLE;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Gender is read through ub.getGender, so an unknown value in ub is stored here as SEX_FAMLE.
     * Returns this so the call can be chained.
     */
    public UserBrief update(UserBrief ub) {
        setNickname(ub.getNickname());
        setAvatar(ub.getAvatar());
        setGender(ub.getGender());
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uid);
        dest.writeString(this.nickname);
        dest.writeString(this.avatar);
        dest.writeInt(this.gender);
        dest.writeByte(this.checked ? (byte) 1 : (byte) 0);
        dest.writeString(this.threadId);
    }
}
