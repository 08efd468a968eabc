/*
 * One report choice: an entry id, a reason code and a display label from JSON, parcelled as two
 * ints and a string.
 */
package com.zennora.mask.comm.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

public class ReportOption implements Parcelable {

    /**
     * ReportOptions passes this creator to createTypedArrayList to rebuild each element of its
     * list.
     */
    public static final Parcelable.Creator<ReportOption> CREATOR = new Parcelable.Creator<ReportOption>() {
        @Override
        public ReportOption createFromParcel(Parcel source) {
            return new ReportOption(source);
        }

        @Override
        public ReportOption[] newArray(int size) {
            return new ReportOption[size];
        }
    };
    @JSONField(name = "entry_id")
    private int entryId;
    @JSONField(name = "reason")
    private int reason;
    @JSONField(name = "label")
    private String label;

    public ReportOption() {
    }

    /**
     * Reads entryId, reason, then label, the same order writeToParcel uses; the two methods must
     * change together or fields will be read into the wrong slots.
     */
    protected ReportOption(Parcel in) {
        this.entryId = in.readInt();
        this.reason = in.readInt();
        this.label = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getEntryId() {
        return entryId;
    }

    public String getLabel() {
        return label;
    }

    public int getReason() {
        return reason;
    }

    public void setEntryId(int entryId) {
        this.entryId = entryId;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.entryId);
        dest.writeInt(this.reason);
        dest.writeString(this.label);
    }
}
