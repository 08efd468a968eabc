/*
 * Parcelable audio bean whose JSON keys come from fastjson's JSONField annotations. The parcel
 * carries what MediaDict writes first, then d, w and t.
 */
package com.zennora.mask.comm.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * An audio clip: u (url), d (duration in ms), w (waveform), t (transcript).
 */
public class Audio extends MediaDict implements Parcelable {

    /**
     * Lets readParcelable rebuild an Audio, as Comment and FeedBrief do.
     */
    public static final Creator<Audio> CREATOR = new Creator<Audio>() {
        @Override
        public Audio createFromParcel(Parcel source) {
            return new Audio(source);
        }

        @Override
        public Audio[] newArray(int size) {
            return new Audio[size];
        }
    };
    @JSONField(name = "d")
    private int d;
    @JSONField(name = "w")
    private String w;
    @JSONField(name = "t")
    private String t;

    /**
     * No-arg constructor, used by fastjson and by LocalComment.create.
     */
    public Audio() {
    }

    /**
     * Reads in the order writeToParcel writes: super first, then d, w, t. Changing either side
     * alone shifts every later field.
     */
    protected Audio(Parcel in) {
        super(in);
        d = in.readInt();
        w = in.readString();
        t = in.readString();
    }

    public int getD() {
        return d;
    }

    public void setD(int d) {
        this.d = d;
    }

    public String getW() {
        return w;
    }

    public void setW(String w) {
        this.w = w;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(d);
        dest.writeString(w);
        dest.writeString(t);
    }
}
