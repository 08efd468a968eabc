/*
 * Extends FeedBrief with the viewer's vote data and the hot comments, both for fastjson and for
 * parcelling.
 */
package com.zennora.mask.comm.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * A feed with the current user's relation to it: the vote and its count, and the hot comments.
 * Parcel layout: FeedBrief's, then vote, vote count, hot comments.
 */
public class FeedShipBrief extends FeedBrief implements Parcelable {

    /**
     * With its own creator, readParcelable rebuilds a FeedShipBrief with these fields rather than
     * a plain FeedBrief.
     */
    public static final Creator<FeedShipBrief> CREATOR = new Creator<FeedShipBrief>() {
        @Override
        public FeedShipBrief createFromParcel(Parcel source) {
            return new FeedShipBrief(source);
        }

        @Override
        public FeedShipBrief[] newArray(int size) {
            return new FeedShipBrief[size];
        }
    };
    /**
     * 1 when the current user voted.
     */
    @JSONField(name = "vote")
    private int vote;
    /**
     * 0 when the key is missing.
     */
    @JSONField(name = "vote_c")
    private int voteCount;
    @JSONField(name = "hot_comments")
    private List<Comment> hotComments;

    public FeedShipBrief() {
    }

    protected FeedShipBrief(Parcel in) {
        // super(in) must come first because writeToParcel writes FeedBrief's fields before these.
        super(in);
        vote = in.readInt();
        voteCount = in.readInt();
        // Elements come back through Comment.CREATOR, so each is a plain Comment; a null list
        // stays null.
        hotComments = in.createTypedArrayList(Comment.CREATOR);
    }

    public int getVote() {
        return vote;
    }

    public void setVote(int vote) {
        this.vote = vote;
    }

    public int getVoteCount() {
        return voteCount;
    }

    public void setVoteCount(int voteCount) {
        this.voteCount = voteCount;
    }

    public List<Comment> getHotComments() {
        return hotComments;
    }

    public void setHotComments(List<Comment> hotComments) {
        this.hotComments = hotComments;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any field added here must be read at the same point in the parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeInt(vote);
        dest.writeInt(voteCount);
        dest.writeTypedList(hotComments);
    }
}
