/*
 * Fills PublishAudioConfirmActivity's @Autowired fields from the intent that launched it. feed is
 * read from the "feed" parcelable extra. waves is parsed by ARouter's SerializationService from
 * the "waves" string extra into a List<Float>.
 */
package com.zennora.mask.publish.page;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.model.TypeWrapper;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.zennora.mask.comm.bean.LocalFeedBrief;

import java.util.List;

public class PublishAudioConfirmActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object obj) {
        this.serializationService = ARouter.getInstance().navigation(SerializationService.class);
        PublishAudioConfirmActivity activity = (PublishAudioConfirmActivity) obj;
        activity.feed = (LocalFeedBrief) activity.getIntent().getParcelableExtra("feed");
        // If no SerializationService is registered, waves stays null, and the activity's onCreate
        // then finishes the screen.
        if (this.serializationService != null) {
            activity.waves = (List) this.serializationService.parseObject(activity.getIntent().getStringExtra("waves"), (
                     new TypeWrapper<List<Float>>() {
                    }.getType()));
        }
    }
}
