/*
 * ARouter provider interface that hands out the MessageApi service instance.
 */
package com.zennora.mask.message.repository;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface MessageRepo extends IProvider {

    MessageApi getMessageApi();

}
