/*
 * A Parcelable holding one push's text. Only pushContent goes into the parcel, and the Parcel
 * constructor reads back exactly that one string.
 */
package com.zennora.mask.push.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A push handed to the app by an outside push channel: its content is the push's JSON text.
 */
public class PushInfo implements Parcelable {

    /**
     * May be null. Parcel's writeString and readString carry a null through unchanged.
     */
    private String pushContent;

    public PushInfo(String pushContent) {
        this.pushContent = pushContent;
    }

    protected PushInfo(Parcel in) {
        pushContent = in.readString();
    }

    public String getPushContent() {
        return pushContent;
    }

    /**
     * Parcelable needs this static CREATOR to rebuild the object and arrays of it on the receiving
     * side.
     */
    public static final Creator<PushInfo> CREATOR = new Creator<PushInfo>() {
        @Override
        public PushInfo createFromParcel(Parcel in) {
            return new PushInfo(in);
        }

        @Override
        public PushInfo[] newArray(int size) {
            return new PushInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pushContent);
    }
}
