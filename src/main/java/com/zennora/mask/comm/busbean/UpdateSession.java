package com.zennora.mask.comm.busbean;

/**
 * 更新会话时间
 */
public class UpdateSession {
}
