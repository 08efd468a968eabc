/*
 * ARouter provider contract that hands out the publish network API.
 */
package com.zennora.mask.publish.repository;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface PublishRepo extends IProvider {
    PublishApi getPublishApi();
}
