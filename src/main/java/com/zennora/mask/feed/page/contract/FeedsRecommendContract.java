package com.zennora.mask.feed.page.contract;

import com.zennora.mask.comm.bean.BasePageBean;
import com.zennora.mask.comm.bean.FeedShipBrief;
import com.zennora.mask.comm.bean.PlayerState;
import com.zennora.mask.comm.mvp.contract.IPresenterDelegate;
import com.zennora.mask.comm.mvp.contract.IViewDelegate;
import com.zennora.mask.player.bean.MediaItem;

/**
 *
 * @Description <FeedsRecommendContract> 推荐的树洞
 *
 */
public interface FeedsRecommendContract {

    /**
     * This does not extend FeedsContract: pages come as BasePageBean instead of lists with flags.
     * There is an onPlayProgress callback keyed by feed id but no onStopFeed. doVote gives back
     * the whole updated feed.
     */
    interface View extends IViewDelegate<Presenter> {

        /**
         * 播放器代理
         * @param item item
         */
        void onPlayLoading(MediaItem item);

        /**
         * 播放器代理
         * @param item item
         */
        void onPlayFeed(MediaItem item);

        /**
         * 播放器代理
         * @param item item
         */
        void onPauseFeed(MediaItem item);

        /**
         * 播放器代理
         * @param item item
         */
        void onPlayCompleted(MediaItem item);

        /**
         * 播放器代理
         * @param item item
         */
        void onPlayError(MediaItem item);

        /**
         * 播放器代理
         * @param feedId 树洞id
         * @param progress 播放进度
         */
        void onPlayProgress(String feedId, long progress);

        /**
         * 树洞数据返回
         * @param page 树洞
         */
        void doFeeds(BasePageBean<FeedShipBrief> page);

        /**
         * 树洞数据返回错误
         * @param message 错误信息
         */
        void doFeedsError(String message);

        /**
         * 显示投票结果
         * @param feed 树洞
         */
        void doVote(FeedShipBrief feed);
    }

    /**
     * loadMoreFeeds(fromClick) also serves as the refresh entry, with fromClick marking a load the
     * user asked for by a tap.
     * voteFeed returns whether the operation was accepted.
     */
    interface Presenter extends IPresenterDelegate<View> {

        /**
         * 请求刷新
         * @param fromClick 是否点击触发
         */
        void loadMoreFeeds(boolean fromClick);

        /**
         * 获取树洞播放状态
         * @param feed 树洞
         * @return 播放状态
         */
        PlayerState getPlayerState(FeedShipBrief feed);

        /**
         * 树洞喜欢操作
         *
         * @param feed 树洞
         * @param upvote true=喜欢 false=取消喜欢
         * @return 是否操作成功
         */
        boolean voteFeed(FeedShipBrief feed, boolean upvote);

        /**
         * 去树洞详情
         *
         * @param feed 树洞
         */
        void gotoFeedDetail(FeedShipBrief feed);

        /**
         * 去树洞评论
         *
         * @param feed 树洞
         */
        void gotoFeedComment(FeedShipBrief feed);

        /**
         * 播放树洞
         *
         * @param feed 树洞
         */
        void playFeed(FeedShipBrief feed);

        /**
         * 暂停树洞
         *
         * @param feed 树洞
         */
        void pauseFeed(FeedShipBrief feed);
    }
}
