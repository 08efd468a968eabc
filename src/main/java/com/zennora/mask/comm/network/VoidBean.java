package com.zennora.mask.comm.network;

import com.zennora.mask.comm.bean.BaseBean;

/**
 * 网络返回Bean
 */
public class VoidBean extends BaseBean {
}
