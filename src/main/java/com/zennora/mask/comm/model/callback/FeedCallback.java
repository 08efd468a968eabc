package com.zennora.mask.comm.model.callback;

/**
 * Result of posting a comment through comm.model.IFeedModel.
 */
public interface FeedCallback {
}
