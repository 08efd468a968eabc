/*
 * Pairs a cave-detail view, which receives one TopicBrief to display, with a presenter that starts
 * audio or graphic publishing. Each side is typed against the other through the delegate
 * interfaces.
 */
package com.zennora.mask.feed.page.contract;

import com.zennora.mask.comm.bean.TopicBrief;
import com.zennora.mask.comm.mvp.contract.IPresenterDelegate;
import com.zennora.mask.comm.mvp.contract.IViewDelegate;

/**
 * @Description <CaveDetailContract> 语乡详情
 **/
public interface CaveDetailContract {

    interface View extends IViewDelegate<Presenter> {

        /**
         * 加载语乡数据
         * @param cave 语乡
         */
        void loadCave(TopicBrief cave);
    }

    interface Presenter extends IPresenterDelegate<View> {

        /**
         * 去发布音频
         */
        void gotoPublishAudio();

        /**
         * 去发布图文
         */
        void gotoPublishGraphic();
    }
}
