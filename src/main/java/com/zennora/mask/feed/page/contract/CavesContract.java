/*
 * Defines the paged cave list. The presenter refreshes, loads further pages or opens a cave's
 * detail. It answers through the view's doCaves with one page, or through doCavesError with a
 * message.
 */
package com.zennora.mask.feed.page.contract;

import com.zennora.mask.comm.bean.BasePageBean;
import com.zennora.mask.comm.bean.TopicBrief;
import com.zennora.mask.comm.mvp.contract.IPresenterDelegate;
import com.zennora.mask.comm.mvp.contract.IViewDelegate;

/**
 * @Description <CavesContract> 语乡列表
 **/
public interface CavesContract {

    /**
     * No refresh-indicator method exists here, so a view cannot be told to stop a pull-to-refresh
     * spinner.
     */
    interface View extends IViewDelegate<Presenter> {

        /**
         * 区域数据返回
         * @param page 分页数据
         */
        void doCaves(BasePageBean<TopicBrief> page);

        /**
         * 失败请求
         * @param message 提示信息
         */
        void doCavesError(String message);
    }

    interface Presenter extends IPresenterDelegate<View> {

        /**
         * 刷新
         */
        void refreshCaves();

        /**
         * 加载
         */
        void loadMoreCaves();

        /**
         * 显示专题详情
         */
        void gotoCaveDetail(TopicBrief cave);
    }
}
