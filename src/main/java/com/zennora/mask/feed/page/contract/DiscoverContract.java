/*
 * Links a discover screen of several pages to its presenter. The presenter is told which page
 * became visible, and it can ask the view to show a page by position. It also opens audio or
 * graphic publishing.
 */
package com.zennora.mask.feed.page.contract;

import com.zennora.mask.comm.mvp.contract.IPresenterDelegate;
import com.zennora.mask.comm.mvp.contract.IViewDelegate;

/**
 *
 * @Description <DiscoverContract> 发现
 *
 */
public interface DiscoverContract {

    interface View extends IViewDelegate<Presenter> {

        /**
         * 显示Page
         * @param position 页码
         */
        void showPage(int position);
    }

    interface Presenter extends IPresenterDelegate<View> {

        /**
         * 页面显示
         * @param position 页码
         */
        void onPageShow(int position);

        /**
         * 前往主页录音页面
         */
        void gotoPublishAudio();

        /**
         * 前往主页图文页面
         */
        void gotoPublishGraphic();

    }
}
