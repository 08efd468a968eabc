package com.zennora.mask.comm.bean;

/**
 * Answer of GET client/settings; nothing reads its fields.
 */
public class ClientSettings extends BaseBean {
}
