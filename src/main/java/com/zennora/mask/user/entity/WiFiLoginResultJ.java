/*
 * Combines a WiFiUserJ, a User and a token string, filled from the JSON keys "wifi_user", "user"
 * and "token", and passes them between Android components as a Parcelable. Parceling writes the
 * two user objects through their own Parcelable code and then the token.
 */
package com.zennora.mask.user.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.zennora.mask.comm.bean.BaseBean;
import com.zennora.mask.comm.bean.User;

public class WiFiLoginResultJ extends BaseBean implements Parcelable {
    @JSONField(name = "wifi_user")
    private WiFiUserJ wifiUser;
    @JSONField(name = "user")
    private User user;
    @JSONField(name = "token")
    private String token;

    public WiFiLoginResultJ() {
    }

    /**
     * Reads the values back in the order writeToParcel writes them. Each nested object is rebuilt
     * with its own class's loader, and a null written for either one comes back as null.
     */
    protected WiFiLoginResultJ(Parcel in) {
        wifiUser = in.readParcelable(WiFiUserJ.class.getClassLoader());
        user = in.readParcelable(User.class.getClassLoader());
        token = in.readString();
    }

    public static final Creator<WiFiLoginResultJ> CREATOR = new Creator<WiFiLoginResultJ>() {
        @Override
        public WiFiLoginResultJ createFromParcel(Parcel in) {
            return new WiFiLoginResultJ(in);
        }

        @Override
        public WiFiLoginResultJ[] newArray(int size) {
            return new WiFiLoginResultJ[size];
        }
    };

    public String getToken() {
        return token;
    }

    public User getUser() {
        return user;
    }

    public WiFiUserJ getWifiUser() {
        return wifiUser;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setWifiUser(WiFiUserJ wifiUser) {
        this.wifiUser = wifiUser;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must stay the same as in the Parcel constructor. Both nested objects are
        // written through writeParcelable, so each one must itself be Parcelable.
        dest.writeParcelable(wifiUser, flags);
        dest.writeParcelable(user, flags);
        dest.writeString(token);
    }
}
