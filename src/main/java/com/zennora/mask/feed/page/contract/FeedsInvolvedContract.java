package com.zennora.mask.feed.page.contract;

import com.zennora.mask.comm.bean.LocalFeedBrief;

import java.util.List;

/**
 * @Description <FeedsInvolvedContract> 关联的树洞 包括用户关联和语乡关联
 **/
public interface FeedsInvolvedContract {

    /**
     * This adds the lifecycle of a locally published feed (publish, then error or finished) and a
     * logout callback to the shared feed list view.
     */
    interface View extends FeedsContract.View<Presenter> {

        /**
         * 树洞发布
         * @param feed 树洞
         */
        void onLocalFeedPublish(LocalFeedBrief feed);

        /**
         * 树洞发布错误
         * @param feed 树洞
         */
        void onLocalFeedError(LocalFeedBrief feed);

        /**
         * 树洞发布完成
         * @param feed 树洞
         */
        void onLocalFeedFinished(LocalFeedBrief feed);

        /**
         * 登出
         */
        void onLogout();
    }

    /**
     * postLocalFeed republishes a LocalFeedBrief taken from getLocalFeeds.
     */
    interface Presenter extends FeedsContract.Presenter<View> {

        /**
         * 获取本地的树洞列表
         * @return 本地树洞列表
         */
        List<LocalFeedBrief> getLocalFeeds();

        /**
         * 重新发布树洞
         * @param feed 树洞
         */
        void postLocalFeed(LocalFeedBrief feed);
    }
}
