/*
 * Event with no fields, so only its type carries meaning.
 */
package com.zennora.mask.comm.busbean;

public class PublishFeed {

}
