package com.zennora.mask.feed.page.contract;

import com.zennora.mask.comm.bean.Comment;
import com.zennora.mask.comm.bean.Feed;
import com.zennora.mask.comm.bean.FeedBrief;
import com.zennora.mask.comm.bean.FeedShipBrief;
import com.zennora.mask.comm.bean.LocalComment;
import com.zennora.mask.comm.bean.PlayerState;
import com.zennora.mask.comm.bean.ReportOption;
import com.zennora.mask.comm.bean.ReportOptions;
import com.zennora.mask.comm.mvp.contract.IPlayPresenter;
import com.zennora.mask.comm.mvp.contract.IViewDelegate;

import java.util.List;

/**
 * @Description <FeedDetailContract> 树洞详情
 **/
public interface FeedDetailContract {

    /**
     * doComments carries two flags: refresh says whether the list is replaced or added to, and
     * more says whether further pages exist. A local comment is first shown through
     * onLocalCommentPublish and then ends in either onLocalCommentError or onLocalCommentFinish.
     * doVote passes the feed's vote and vote count as plain ints.
     */
    interface View extends IViewDelegate<Presenter> {

        /**
         * 显示树洞播放状态
         * @param feed 树洞
         * @param playerState 播放状态
         */
        void showFeedPlayerState(FeedShipBrief feed, PlayerState playerState);

        /**
         * 显示精简树洞信息
         * @param feed 树洞
         */
        void doFeedBrief(FeedShipBrief feed);

        /**
         * 显示树洞信息
         * @param feed 树洞
         */
        void doFeedDetail(Feed feed);

        /**
         * 显示树洞信息加载错误
         * @param message 信息
         */
        void doFeedDetailError(String message);

        /**
         * 显示评论结果
         * @param feed     树洞
         * @param comments 评论
         * @param refresh  是否刷新
         * @param more     是否有更多
         */
        void doComments(FeedBrief feed, List<Comment> comments, boolean refresh, boolean more);

        /**
         * 显示评论错误信息
         *
         * @param message 信息
         */
        void doCommentsError(String message);

        /**
         * 显示本地评论
         *
         * @param comment 本地评论
         */
        void onLocalCommentPublish(LocalComment comment);

        /**
         * 本地评论发布失败
         * @param comment 评论
         */
        void onLocalCommentError(LocalComment comment);

        /**
         * 本地评论发布完成
         * @param comment 评论
         */
        void onLocalCommentFinish(LocalComment comment);

        /**
         * 显示操作结果
         *
         * @param vote      投票状态
         * @param voteCount 投票数
         */
        void doVote(int vote, int voteCount);

        /**
         * 显示评论点赞状态
         *
         * @param comment 树洞评论
         */
        void doVoteComment(Comment comment);

        /**
         * 显示评论播放状态
         * @param feedId id
         * @param playerState 播放状态
         */
        void showCommentPlayerState(String feedId, PlayerState playerState);

        /**
         * 设置是否可用刷新
         *
         * @param refresh 刷新
         */
        void setRefreshing(boolean refresh);

        /**
         * 显示评论的举报选项
         * @param comment 评论
         * @param options 选项
         */
        void showCommentReports(Comment comment, ReportOptions options);

        /**
         * 显示定位评论
         */
        void scrollToComment();

        /**
         *  删除评论
         * @param comment 评论
         */
        void doDeleteComment(Comment comment);
    }

    /**
     * This extends IPlayPresenter rather than IPresenterDelegate, so playback for both the feed
     * and its comments goes through this presenter. postTextComment, postAudioComment, voteFeed
     * and voteComment return whether the request was accepted, which lets the view react at once.
     * rePostComment takes the LocalComment that was reported failed. reportComment without an
     * option comes before the overload that carries the chosen ReportOption.
     */
    interface Presenter extends IPlayPresenter<View> {

        /**
         * 获取全部评论
         */
        List<Comment> getTotalComments();

        /**
         * 获取最热评论
         */
        List<Comment> getHotComments();

        /**
         * 获取最新评论
         */
        List<Comment> getRecentComments();
        /**
         * 获取树洞播放状态
         */
        PlayerState getFeedPlayState();

        /**
         * 获取评论的播放状态
         * @return 播放状态
         */
        PlayerState getCommentPlayState(Comment comment);

        /**
         * 播放树洞
         */
        void playFeed();

        /**
         * 暂停树洞播放
         */
        void pauseFeed();

        /**
         * 播放所有评论
         */
        void playComments();

        /**
         * 播放评论
         * @param comment 树洞评论
         * @param position 评论位置
         */
        void playComment(Comment comment, int position);

        /**
         * 暂停评论播放
         * @param comment 评论
         */
        void pauseComment(Comment comment);

        /**
         * 去播放主页播放
         */
        void gotoFeedPlayer();

        /**
         * 刷新树洞详情界面
         */
        void refreshFeedDetail();

        /**
         * 获取评论列表
         */
        void loadComments();

        /**
         * 语乡频道
         */
        void gotoCave();

        /**
         * 发表文字评论
         * @param text 评论文字
         * @return 是否发表成功
         */
        boolean postTextComment(String text);

        /**
         * 发表音频评论
         * @param path 文件路径
         * @param duration 长度
         * @return 是否发表成功
         */
        boolean postAudioComment(String path, long duration);

        /**
         * 重新发表
         * @param comment 发表的评论
         */
        void rePostComment(LocalComment comment);


        /**
         * 树洞喜欢操作
         * @param upvote true=喜欢 false=取消喜欢
         */
        boolean voteFeed(boolean upvote);

        /**
         * 评论喜欢操作
         * @param comment 评论
         * @param upvote true=喜欢 false=取消喜欢
         */
        boolean voteComment(Comment comment, boolean upvote);

        /**
         * 删除评论
         * @param comment 评论
         */
        void deleteComment(Comment comment);

        /**
         * 举报评论
         * @param comment 评论
         */
        void reportComment(Comment comment);

        /**
         * 举报评论
         * @param comment 评论
         * @param option 举报选项
         */
        void reportComment(Comment comment, ReportOption option);
    }
}
