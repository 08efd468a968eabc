/*
 * A parcelable bean describing one file's upload: its name, key, URL, token, type, progress and
 * completion flag. isUploadComplete and isUploadError both read the completion flag. The flag is 1
 * when complete and -1 on error; any other value, including the default 0, counts as neither.
 */
package com.zennora.mask.comm.upload;

import android.os.Parcel;
import android.os.Parcelable;

import com.zennora.mask.comm.bean.BaseBean;

public class FileTokenMapping extends BaseBean implements Parcelable {

    private String filename;
    private String key;
    private String url;
    private String token;
    private int fileType;
    private double uploadPercents;
    /**
     * Three-way flag: 1 complete, -1 error, any other value pending.
     */
    private int uploadComplete;


    public FileTokenMapping() {
    }

    protected FileTokenMapping(Parcel in) {
        // Fields are read in exactly the order writeToParcel writes them. Adding, removing or
        // reordering a field needs the same change in both methods, or later fields are misread.
        filename = in.readString();
        key = in.readString();
        url = in.readString();
        token = in.readString();
        fileType = in.readInt();
        uploadPercents = in.readDouble();
        uploadComplete = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here defines the Parcel layout that the Parcel constructor reads back.
        dest.writeString(filename);
        dest.writeString(key);
        dest.writeString(url);
        dest.writeString(token);
        dest.writeInt(fileType);
        dest.writeDouble(uploadPercents);
        dest.writeInt(uploadComplete);
    }

    /**
     * Also used by FileTokenMappings to rebuild its typed list.
     */
    public static final Creator<FileTokenMapping> CREATOR = new Creator<FileTokenMapping>() {
        @Override
        public FileTokenMapping createFromParcel(Parcel in) {
            return new FileTokenMapping(in);
        }

        @Override
        public FileTokenMapping[] newArray(int size) {
            return new FileTokenMapping[size];
        }
    };

    public int getFileType() {
        return this.fileType;
    }

    public String getFilename() {
        return this.filename;
    }

    public String getKey() {
        return this.key;
    }

    public String getToken() {
        return this.token;
    }

    public int getUploadComplete() {
        return this.uploadComplete;
    }

    public double getUploadPercents() {
        return this.uploadPercents;
    }

    public String getUrl() {
        return this.url;
    }

    public boolean isUploadComplete() {
        // Only the exact value 1 counts as complete. A value such as 2 is neither complete nor an
        // error.
        return 1 == this.uploadComplete;
    }

    public boolean isUploadError() {
        return -1 == this.uploadComplete;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUploadComplete(int uploadComplete) {
        this.uploadComplete = uploadComplete;
    }

    public void setUploadPercents(double uploadPercents) {
        this.uploadPercents = uploadPercents;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
