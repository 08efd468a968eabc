/*
 * Fills a BaseMsgListActivity's threadList from its launching Intent by parsing the "threadList"
 * string extra with ARouter's SerializationService.
 */
package com.zennora.mask.message.page;

import com.alibaba.android.arouter.facade.model.TypeWrapper;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.zennora.mask.message.bean.ThreadBean;

import java.util.List;

public class BaseMsgListActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        // Looked up on every inject call; if no service is registered, threadList keeps its
        // current value.
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        BaseMsgListActivity substitute = (BaseMsgListActivity) target;
        //ARouter.依赖注入
        if (null != serializationService) {
            // The anonymous TypeWrapper subclass keeps the generic List<? extends ThreadBean> type
            // for the parser.
            substitute.threadList = (List) serializationService.parseObject(substitute.getIntent().getStringExtra("threadList"), new TypeWrapper<List<? extends ThreadBean>>() {}.getType());
        }
    }
}
