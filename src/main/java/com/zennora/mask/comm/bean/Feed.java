package com.zennora.mask.comm.bean;

/**
 * A feed's detail, as GET feed/{id} and POST feed answer.
 */
public class Feed extends FeedShipBrief {
}
