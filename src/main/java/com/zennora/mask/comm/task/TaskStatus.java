/*
 * A parcelable task status: running, error or finished, plus a message. Only the status code is
 * written to and read from a Parcel.
 */
package com.zennora.mask.comm.task;

import android.os.Parcel;
import android.os.Parcelable;

public class TaskStatus implements Parcelable {
    private static final int STATUS_ERROR = 2;
    private static final int STATUS_FINISHED = 3;
    private static final int STATUS_RUNNING = 1;
    public static final Creator<TaskStatus> CREATOR = new Creator<TaskStatus>() {
        public final TaskStatus createFromParcel(Parcel source) {
            return new TaskStatus(source);
        }

        public final TaskStatus[] newArray(int size) {
            return new TaskStatus[size];
        }
    };

    private String msg;
    /**
     * A new status starts as running.
     */
    private int status = STATUS_RUNNING;

    public TaskStatus() {
    }

    protected TaskStatus(Parcel in) {
        // Reads the single int that writeToParcel writes. The two must stay in the same order and
        // type.
        this.status = in.readInt();

    }

    public int describeContents() {
        return 0;
    }

    public String getMsg() {
        return this.msg;
    }

    public boolean isError() {
        return STATUS_ERROR == this.status;
    }

    public boolean isFinished() {
        return STATUS_FINISHED == this.status;
    }

    public boolean isRunning() {
        return STATUS_RUNNING == this.status;
    }

    public void setError() {
        this.status = STATUS_ERROR;
    }

    public void setFinished() {
        this.status = STATUS_FINISHED;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRunning() {
        this.status = STATUS_RUNNING;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // msg is not written, so a status rebuilt from a Parcel has a null message.
        dest.writeInt(this.status);
    }
}
