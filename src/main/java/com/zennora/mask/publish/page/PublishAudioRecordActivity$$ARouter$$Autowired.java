/*
 * Sets PublishAudioRecordActivity's cave field from the "cave" parcelable extra of the launching
 * intent; cave stays null when that extra is absent. This runs when onCreate calls ARouter inject,
 * before the feed is built from cave.
 */
package com.zennora.mask.publish.page;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.zennora.mask.comm.bean.TopicBrief;

public  class PublishAudioRecordActivity$$ARouter$$Autowired implements ISyringe{
    private  SerializationService serializationService;
    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        PublishAudioRecordActivity publishAudioRecordActivity  = (PublishAudioRecordActivity) target;
        publishAudioRecordActivity.cave = (TopicBrief) publishAudioRecordActivity.getIntent().getParcelableExtra("cave");
    }
}
