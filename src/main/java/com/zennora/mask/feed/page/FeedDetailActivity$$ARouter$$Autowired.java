/*
 * Copies the launch intent's extras into FeedDetailActivity's routed fields when ARouter injection
 * runs: the "feed" parcelable, the "feedId" string, and the "toComment" boolean. For "toComment",
 * the field's current value is the default when the extra is absent.
 */
package com.zennora.mask.feed.page;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.zennora.mask.comm.bean.FeedShipBrief;

public class FeedDetailActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    FeedDetailActivity substitute = (FeedDetailActivity)target;
    substitute.feedBrief = (FeedShipBrief) substitute.getIntent().getParcelableExtra("feed");
    substitute.feedId = substitute.getIntent().getStringExtra("feedId");
    substitute.toComment = substitute.getIntent().getBooleanExtra("toComment", substitute.toComment);
  }
}
