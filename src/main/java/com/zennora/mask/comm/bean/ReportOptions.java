/*
 * Wraps the list of ReportOption entries sent under the JSON key "entries" and parcels it as a
 * typed list using ReportOption.CREATOR.
 */
package com.zennora.mask.comm.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class ReportOptions implements Parcelable {

    public static final Parcelable.Creator<ReportOptions> CREATOR = new Parcelable.Creator<ReportOptions>() {
        @Override
        public ReportOptions createFromParcel(Parcel source) {
            return new ReportOptions(source);
        }

        @Override
        public ReportOptions[] newArray(int size) {
            return new ReportOptions[size];
        }
    };
    @JSONField(name = "entries")
    private List<ReportOption> options;

    public ReportOptions() {
    }

    /**
     * Pairs with writeTypedList in writeToParcel; a null list written there comes back as null
     * here, and an empty list comes back as an empty ArrayList.
     */
    protected ReportOptions(Parcel in) {
        this.options = in.createTypedArrayList(ReportOption.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<ReportOption> getOptions() {
        return options;
    }

    public void setOptions(List<ReportOption> options) {
        this.options = options;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.options);
    }
}
