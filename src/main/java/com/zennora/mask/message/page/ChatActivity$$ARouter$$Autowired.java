/*
 * Copies launch-intent extras into the fields of the ChatActivity passed to inject. The thread and
 * user fields come from parcelable extras and threadId from a string extra. When the intent has no
 * threadType extra, threadType keeps its current value, which initThread resets to 2 just before
 * injecting.
 */
package com.zennora.mask.message.page;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class ChatActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    ChatActivity substitute = (ChatActivity)target;
    substitute.thread = substitute.getIntent().getParcelableExtra("thread");
    substitute.user = substitute.getIntent().getParcelableExtra("user");
    substitute.threadId = substitute.getIntent().getStringExtra("threadId");
    substitute.threadType = substitute.getIntent().getIntExtra("threadType", substitute.threadType);
  }
}
