package com.zennora.mask.comm.model.callback;

/**
 * Listener for a feed's comments through comm.model.IFeedModel.
 */
public interface FeedCommentListener {
}
