/*
 * Base for request objects, carrying per-request cache flags. The constructor turns caching off
 * and sets a two-hour lifetime: 60*60*1000*2 = 7,200,000 ms, which fits in an int.
 */
package com.zennora.mask.comm.network;

/**
 * 网络请求基类
 */

public abstract class BaseRequest {
    public transient boolean useCache = false;//是否使用缓存
    public transient boolean storeCache = false;//是否存储缓存
    public transient long cacheTime = 0;//缓存时间

    public BaseRequest() {
        useCache = false;
        storeCache = false;
        cacheTime = 60 * 60 * 1000 * 2;//默认缓存120分钟
    }
}
