package com.zennora.mask.feed.page.contract;

import android.support.annotation.IdRes;

import com.zennora.mask.comm.bean.FeedShipBrief;
import com.zennora.mask.comm.bean.PlayerState;
import com.zennora.mask.comm.mvp.contract.IPresenterDelegate;
import com.zennora.mask.comm.mvp.contract.IViewDelegate;
import com.zennora.mask.player.bean.MediaItem;

import java.util.List;

/**
 *
 * @Description <FeedsContract> 树洞
 *
 */
public interface FeedsContract {

    /**
     * The view is generic over its presenter so that subcontracts such as FeedsInvolvedContract
     * can narrow it. doFeeds uses refresh to choose between replacing and appending, and more to
     * show whether another page exists. The onPlay and onStop callbacks each receive the MediaItem
     * the player reported.
     */
    interface View<P extends Presenter> extends IViewDelegate<P> {

        /**
         * 树洞数据返回
         * @param feeds 树洞
         * @param refresh 是否刷新
         * @param more 是否有更多
         */
        void doFeeds(List<FeedShipBrief> feeds, boolean refresh, boolean more);

        /**
         * 树洞数据返回错误
         * @param message 错误信息
         */
        void doFeedsError(String message);

        /**
         * 订阅加载中代理
         * @param item item
         */
        void onPlayLoading(MediaItem item);

        /**
         * 订阅播放开始代理
         * @param item item
         */
        void onPlayFeed(MediaItem item);

        /**
         * 订阅停止播放代理
         * @param item item
         */
        void onStopFeed(MediaItem item);

        /**
         * 订阅暂停播放代理
         * @param item item
         */
        void onPauseFeed(MediaItem item);

        /**
         * 订阅播放完成代理
         * @param item item
         */
        void onPlayCompleted(MediaItem item);

        /**
         * 订阅播放失败代理
         * @param item item
         */
        void onPlayError(MediaItem item);

        /**
         * 设置刷新
         * @param refresh 刷新
         */
        void setRefreshing(boolean refresh);

        /**
         * 检查是否无数据
         */
        void checkNoData();
    }

    interface Presenter<V extends View> extends IPresenterDelegate<V> {

        /**
         * 请求刷新
         * @param force 是否自动触发
         */
        void refreshFeeds(boolean force);

        /**
         * 请求加载更多
         */
        void loadMoreFeeds();

        /**
         * 获取树洞播放状态
         * @param feed 树洞
         * @return 播放状态
         */
        PlayerState getPlayerState(FeedShipBrief feed);

        /**
         * 去树洞详情
         *
         * @param feed 树洞
         */
        void gotoFeedDetail(FeedShipBrief feed);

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

        /**
         * 获取播放器容器Id
         *
         * @return 播放器容器Id
         */
        @IdRes
        int getContainer();
    }
}
