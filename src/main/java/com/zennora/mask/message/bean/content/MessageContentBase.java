package com.zennora.mask.message.bean.content;

import com.zennora.mask.comm.bean.BaseBean;

/**
 * extend from {@link BaseBean}
 */
public class MessageContentBase extends BaseBean {
}
