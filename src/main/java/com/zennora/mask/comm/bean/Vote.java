/*
 * Vote carries a vote count and a vote value, mapped from the JSON keys vote_c and vote, and is
 * Parcelable. Only these two ints go into the parcel; no superclass data is written or read.
 */
package com.zennora.mask.comm.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 投票
 */
public class Vote extends BaseBean implements Parcelable {

    public static final int TOP = 1;
    public static final int STAMP = 0;

    @JSONField(name = "vote_c")
    private int voteCount;

    @JSONField(name = "vote")
    private int vote;


    public Vote() {

    }

    /**
     * Reads voteCount then vote, the same order writeToParcel uses; a new field has to be added at
     * the same position in both.
     */
    protected Vote(Parcel in) {
        voteCount = in.readInt();
        vote = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getVote() {
        return vote;
    }

    public int getVoteCount() {
        return voteCount;
    }

    public void setVote(int vote) {
        this.vote = vote;
    }

    public void setVoteCount(int voteCount) {
        this.voteCount = voteCount;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(voteCount);
        dest.writeInt(vote);
    }

    /**
     * Rebuilds Vote objects through the protected constructor.
     */
    public static final Creator<Vote> CREATOR = new Creator<Vote>() {
        @Override
        public Vote createFromParcel(Parcel in) {
            return new Vote(in);
        }

        @Override
        public Vote[] newArray(int size) {
            return new Vote[size];
        }
    };
}
