/*
 * A parcelable wrapper around a list of per-file upload mappings, written and read as a typed
 * list.
 */
package com.zennora.mask.comm.upload;

import android.os.Parcel;
import android.os.Parcelable;

import com.zennora.mask.comm.bean.BaseBean;

import java.util.List;

public class FileTokenMappings extends BaseBean implements Parcelable {
    /**
     * Null until set, or after reading a Parcel that was written from a null list.
     */
    private List<FileTokenMapping> tokens;

    public FileTokenMappings() {
    }

    protected FileTokenMappings(Parcel in) {
        // Pairs with writeTypedList. A null list is written as -1, and createTypedArrayList then
        // returns null.
        tokens = in.createTypedArrayList(FileTokenMapping.CREATOR);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(tokens);
    }

    public static final Creator<FileTokenMappings> CREATOR = new Creator<FileTokenMappings>() {
        @Override
        public FileTokenMappings createFromParcel(Parcel in) {
            return new FileTokenMappings(in);
        }

        @Override
        public FileTokenMappings[] newArray(int size) {
            return new FileTokenMappings[size];
        }
    };

    public List<FileTokenMapping> getTokens() {
        return this.tokens;
    }

    public void setTokens(List<FileTokenMapping> tokens) {
        this.tokens = tokens;
    }
}
