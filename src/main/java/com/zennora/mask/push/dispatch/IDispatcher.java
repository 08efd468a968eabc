/*
 * Contract for handing a batch of received push messages to a consumer.
 */
package com.zennora.mask.push.dispatch;

import com.zennora.mask.push.bean.PushBean;

import java.util.List;

public interface IDispatcher {

    void dispatcher(List<PushBean> pushBeanList);

}
