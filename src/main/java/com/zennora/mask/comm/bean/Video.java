/*
 * Video is a MediaDict with three more ints, d, w and h, which fastjson fills from JSON keys of
 * the same names and which the Parcelable code writes after the superclass's own fields.
 */
package com.zennora.mask.comm.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 视频
 */
public class Video extends MediaDict implements Parcelable {

    @JSONField(name = "d")
    private int d;

    @JSONField(name = "w")
    private int w;

    @JSONField(name = "h")
    private int h;

    public Video() {

    }

    /**
     * Reads the superclass part first and then d, w, h, matching writeToParcel's order exactly;
     * any mismatch shifts values into the wrong fields.
     */
    protected Video(Parcel in) {
        super(in);
        d = in.readInt();
        w = in.readInt();
        h = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getD() {
        return d;
    }

    public int getH() {
        return h;
    }

    public int getW() {
        return w;
    }

    public void setD(int d) {
        this.d = d;
    }

    public void setH(int h) {
        this.h = h;
    }

    public void setW(int w) {
        this.w = w;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(d);
        dest.writeInt(w);
        dest.writeInt(h);
    }

    /**
     * Lets the platform rebuild Video objects and arrays from a Parcel through the protected
     * constructor.
     */
    public static final Creator<Video> CREATOR = new Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel in) {
            return new Video(in);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };
}
