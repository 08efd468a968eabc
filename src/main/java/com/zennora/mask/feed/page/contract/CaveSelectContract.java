package com.zennora.mask.feed.page.contract;

import com.zennora.mask.comm.bean.BasePageBean;
import com.zennora.mask.comm.bean.TopicBrief;
import com.zennora.mask.comm.mvp.contract.IPresenterDelegate;
import com.zennora.mask.comm.mvp.contract.IViewDelegate;

/**
 * @Description <CaveSelectContract> 选择语乡
 **/
public interface CaveSelectContract {

    /**
     * This is the same as CavesContract.View plus setRefreshing, because this screen has a
     * pull-to-refresh widget that the presenter must switch off.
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

        /**
         * 设置刷新widget
         * @param refresh 是否刷新
         */
        void setRefreshing(boolean refresh);
    }

    /**
     * selectCave picks the cave to publish into, while gotoCaveDetail only opens it.
     */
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

        /**
         * 选定发布语乡
         * @param cave 语乡
         */
        void selectCave(TopicBrief cave);
    }
}
