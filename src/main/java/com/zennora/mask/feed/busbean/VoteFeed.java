/*
 * Event that wraps the FeedShipBrief of a post that was liked; it is read back through its one
 * getter.
 */
package com.zennora.mask.feed.busbean;

import com.zennora.mask.comm.bean.FeedShipBrief;

/**
 * 点赞某个帖子信息
 */
public class VoteFeed {

    FeedShipBrief feedShipBrief;

    public VoteFeed(FeedShipBrief feedShipBrief) {
        this.feedShipBrief = feedShipBrief;
    }

    public FeedShipBrief getFeedShipBrief() {
        return feedShipBrief;
    }
}
