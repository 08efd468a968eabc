/*
 * Event that pairs a feed id with a voted comment; only the feed id has a public getter.
 */
package com.zennora.mask.feed.busbean;

import com.zennora.mask.comm.bean.Comment;

/**
 * 评论投票结果信息
 */
public class VoteComment {

    String feedId;

    Comment comment;

    public VoteComment(String feedId, Comment comment) {
        this.feedId = feedId;
        this.comment = comment;
    }

    public String getFeedId() {
        return feedId;
    }
}
