/*
 * A MediaDict with an integer width w and height h under the JSON keys "w" and "h". Its parcel
 * holds u from MediaDict, then w, then h.
 */
package com.zennora.mask.comm.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

public class Photo extends MediaDict implements Parcelable {

    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel source) {
            return new Photo(source);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
    @JSONField(name = "w")
    private int w;
    @JSONField(name = "h")
    private int h;

    public Photo() {
    }

    /**
     * The order super fields, w, h must match writeToParcel; swapping the two reads would exchange
     * width and height on unparcel without any error.
     */
    protected Photo(Parcel in) {
        super(in);
        this.w = in.readInt();
        this.h = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getH() {
        return h;
    }

    public int getW() {
        return w;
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
        dest.writeInt(this.w);
        dest.writeInt(this.h);
    }
}
