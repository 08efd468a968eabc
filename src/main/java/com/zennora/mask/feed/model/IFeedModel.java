package com.zennora.mask.feed.model;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.zennora.mask.comm.bean.BasePageBean;
import com.zennora.mask.comm.bean.Comment;
import com.zennora.mask.comm.bean.Feed;
import com.zennora.mask.comm.bean.FeedShipBrief;
import com.zennora.mask.comm.bean.Vote;

import io.reactivex.k;

/**
 * 动态接口调用
 */
public interface IFeedModel extends IProvider {

    /**
     * 获取帖子列表
     */
    k<BasePageBean<FeedShipBrief>> requestRecommendFeeds(int pageIndex, int pageSize);

    /**
     * 获取关注列表
     */
    k<BasePageBean<FeedShipBrief>> requestInvolvedFeeds(int pageIndex, int pageSize);

    /**
     * 帖子详情
     */
    k<Feed> requestFeedDetail(String feedId);

    /**
     * 帖子评论
     */
    k<BasePageBean<Comment>> requestFeedComments(String feedId, int pageIndex, int pageSize);

    /**
     * 点赞帖子
     */
    k<Vote> voteFeed(String feedId, int action);

    /**
     * 点赞评论
     */
    k<Vote> voteComment(String commentId, int action);

    /**
     * 删除评论
     */
    k<Void> deleteComment(String commentId);

}
