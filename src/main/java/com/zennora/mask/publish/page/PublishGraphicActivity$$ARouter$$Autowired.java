/*
 * Copies the "cave" extra from the launching Intent into a PublishGraphicActivity when ARouter
 * injects it, so injection only sees the extra once the Intent is set.
 */
package com.zennora.mask.publish.page;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class PublishGraphicActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    // A target of any other type throws ClassCastException here.
    PublishGraphicActivity substitute = (PublishGraphicActivity)target;
    substitute.cave = substitute.getIntent().getParcelableExtra("cave");
  }
}
