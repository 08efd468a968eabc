/*
 * Maps a JSON user object onto five string fields and carries them between Android components as a
 * Parcelable. Three JSON keys differ from the field names: "minHeadImgUrl" fills minAvartarUrl,
 * "sex" fills gender and "unionId" fills uid.
 */
package com.zennora.mask.user.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.zennora.mask.comm.bean.BaseBean;

public class WiFiUserJ extends BaseBean implements Parcelable {
    @JSONField(name = "loginPath")
    private String loginPath;
    @JSONField(name = "minHeadImgUrl")
    private String minAvartarUrl;
    @JSONField(name = "nickname")
    private String nickname;
    @JSONField(name = "sex")
    private String gender;
    @JSONField(name = "unionId")
    private String uid;

    public WiFiUserJ() {
    }

    /**
     * Reads the five strings in exactly the order writeToParcel writes them. A new field has to go
     * at the same position in both methods, or every later field is read into the wrong slot.
     */
    protected WiFiUserJ(Parcel in) {
        loginPath = in.readString();
        minAvartarUrl = in.readString();
        nickname = in.readString();
        gender = in.readString();
        uid = in.readString();
    }

    /**
     * Parcel.readParcelable uses this CREATOR, as WiFiLoginResultJ does, to rebuild the object.
     */
    public static final Creator<WiFiUserJ> CREATOR = new Creator<WiFiUserJ>() {
        @Override
        public WiFiUserJ createFromParcel(Parcel in) {
            return new WiFiUserJ(in);
        }

        @Override
        public WiFiUserJ[] newArray(int size) {
            return new WiFiUserJ[size];
        }
    };

    public String getGender() {
        return gender;
    }

    public String getLoginPath() {
        return loginPath;
    }

    public String getMinAvartarUrl() {
        return minAvartarUrl;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUid() {
        return uid;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setLoginPath(String loginPath) {
        this.loginPath = loginPath;
    }

    public void setMinAvartarUrl(String minAvartarUrl) {
        this.minAvartarUrl = minAvartarUrl;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel strings may be null, so fields that the JSON left unset come back as null.
        dest.writeString(loginPath);
        dest.writeString(minAvartarUrl);
        dest.writeString(nickname);
        dest.writeString(gender);
        dest.writeString(uid);
    }
}
