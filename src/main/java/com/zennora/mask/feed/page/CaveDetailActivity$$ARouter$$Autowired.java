/*
 * Fills a CaveDetailActivity's cave field from the parcelable extra named cave in its launching
 * intent; the target must be a CaveDetailActivity, or the cast throws.
 */
package com.zennora.mask.feed.page;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.zennora.mask.comm.bean.TopicBrief;

public class CaveDetailActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    CaveDetailActivity substitute = (CaveDetailActivity)target;
    substitute.cave = (com.zennora.mask.comm.bean.TopicBrief)substitute.getIntent().getParcelableExtra("cave");
  }
}
