/*
 * Holds one media reference string u under the JSON key "u" and parcels it as a single string;
 * Photo extends it and appends its own fields after u.
 */
package com.zennora.mask.comm.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

public class MediaDict implements Parcelable {

    public static final Creator<MediaDict> CREATOR = new Creator<MediaDict>() {
        @Override
        public MediaDict createFromParcel(Parcel source) {
            return new MediaDict(source);
        }

        @Override
        public MediaDict[] newArray(int size) {
            return new MediaDict[size];
        }
    };
    @JSONField(name = "u")
    private String u;

    public MediaDict() {
    }

    /**
     * Reads u first, as writeToParcel writes it; subclass constructors call this before reading
     * their own fields.
     */
    protected MediaDict(Parcel in) {
        u = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getU() {
        return u;
    }

    public void setU(String u) {
        this.u = u;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(u);
    }
}
