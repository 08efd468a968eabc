/*
 * Fills FeedPlayerActivity.feed from the intent's "feed" parcelable extra when ARouter.inject is
 * called on that activity.
 */
package com.zennora.mask.feed.page;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.zennora.mask.comm.bean.FeedShipBrief;

public class FeedPlayerActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    FeedPlayerActivity substitute = (FeedPlayerActivity)target;
    // getParcelableExtra yields null when the extra is absent, and FeedPlayerActivity.onCreate
    // finishes on that.
    substitute.feed = (FeedShipBrief) substitute.getIntent().getParcelableExtra("feed");
  }
}
