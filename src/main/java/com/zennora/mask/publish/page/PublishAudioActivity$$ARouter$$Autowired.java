/*
 * Copies the "cave" parcelable extra from a PublishAudioActivity's intent into its cave field when
 * ARouter injection runs; PublishAudioActivity triggers it at the start of onCreate.
 */
package com.zennora.mask.publish.page;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.zennora.mask.comm.bean.TopicBrief;

public class PublishAudioActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    PublishAudioActivity substitute = (PublishAudioActivity)target;
    // Without the extra, the field is set to null, and that value then reaches
    // LocalFeedBrief.create.
    substitute.cave = (TopicBrief) substitute.getIntent().getParcelableExtra("cave");
  }
}
