/*
 * Pairs a PushBean with a separate id and creation time; fields are public and set by the
 * constructor.
 */
package com.zennora.mask.message.sync.bean;

public class PushResult {

    public Long id;
    public long creatTime;

    public PushBean pushBean;

    public PushResult(Long id, long creatTime, PushBean pushBean) {
        this.id = id;
        this.creatTime = creatTime;
        this.pushBean = pushBean;
    }
}
