package com.zennora.mask.feed.model;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.zennora.mask.comm.bean.BasePageBean;
import com.zennora.mask.comm.bean.Comment;
import com.zennora.mask.comm.bean.Feed;
import com.zennora.mask.comm.bean.FeedShipBrief;
import com.zennora.mask.comm.bean.Vote;
import com.zennora.mask.comm.network.VoidBean;

import io.reactivex.Observable;

/**
 * 动态接口调用
 */
public interface IFeedModel extends IProvider {

    /**
     * 获取帖子列表
     */
    Observable<BasePageBean<FeedShipBrief>> requestRecommendFeeds(int pageIndex, int pageSize);

    /**
     * 获取关注列表
     */
    Observable<BasePageBean<FeedShipBrief>> requestInvolvedFeeds(int pageIndex, int pageSize);

    /**
     * 帖子详情
     */
    Observable<Feed> requestFeedDetail(String feedId);

    /**
     * 帖子评论
     */
    Observable<BasePageBean<Comment>> requestFeedComments(String feedId, int pageIndex, int pageSize);

    /**
     * 点赞帖子
     */
    Observable<Vote> voteFeed(String feedId, int action);

    /**
     * 点赞评论
     */
    Observable<Vote> voteComment(String commentId, int action);

    /**
     * 删除评论
     */
    Observable<VoidBean> deleteComment(String commentId);

}
