/*
 * Request holder for the feeds path, with paging values that start at zero.
 */
package com.zennora.mask.feed.request;

import com.zennora.mask.comm.network.BaseRequest;

public class FeedsRequest extends BaseRequest {

    public final String api = "feeds";
    public int limit = 0;
    public int offset = 0;

}
