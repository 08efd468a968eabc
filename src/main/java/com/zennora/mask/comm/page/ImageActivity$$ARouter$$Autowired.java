/*
 * Fills an ImageActivity's path and mode fields from its launch Intent extras when ARouter injects
 * it; a missing mode extra keeps the field's current value.
 */
package com.zennora.mask.comm.page;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class ImageActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    ImageActivity substitute = (ImageActivity)target;
    substitute.path = substitute.getIntent().getStringExtra("path");
    substitute.mode = substitute.getIntent().getIntExtra("mode", substitute.mode);
  }
}
