/*
 * Implements the feed data calls by forwarding each one to FeedApi. Each call maps the HTTP result
 * through HttpResultFunc to the payload type declared by IFeedModel. ARouter calls init when it
 * creates this provider, and every request method needs the FeedApi stored there. deleteComment is
 * the only call that overrides the mapping.
 */
package com.zennora.mask.feed.model.impl;

import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.zennora.mask.comm.bean.BasePageBean;
import com.zennora.mask.comm.bean.Comment;
import com.zennora.mask.comm.bean.Feed;
import com.zennora.mask.comm.bean.FeedShipBrief;
import com.zennora.mask.comm.bean.Vote;
import com.zennora.mask.comm.network.HttpResult;
import com.zennora.mask.comm.network.HttpResultFunc;
import com.zennora.mask.comm.network.VoidBean;
import com.zennora.mask.feed.model.IFeedModel;
import com.zennora.mask.feed.repository.FeedApi;
import com.zennora.mask.feed.repository.FeedRepo;

import io.reactivex.Observable;

/**
 * 动态接口模型
 */
@Route(path = "/feed/model/feed")
public class FeedModelImpl implements IFeedModel {

    private FeedApi mFeedApi;

    @Override
    public void init(Context context) {
        // Gets the shared FeedRepo provider through ARouter and keeps only its FeedApi.
        mFeedApi = ARouter.getInstance().navigation(FeedRepo.class).getFeedApi();
    }

    @Override
    public Observable<BasePageBean<FeedShipBrief>> requestRecommendFeeds(int pageIndex, int pageSize) {
        // Paging arguments are passed to the API unchanged; no range check is done here.
        return mFeedApi.getFeeds(pageIndex, pageSize).map(new HttpResultFunc<>());
    }

    @Override
    public Observable<BasePageBean<FeedShipBrief>> requestInvolvedFeeds(int pageIndex, int pageSize) {
        return mFeedApi.getFeedsInvolved(pageIndex, pageSize).map(new HttpResultFunc<>());
    }

    @Override
    public Observable<Feed> requestFeedDetail(String feedId) {
        return mFeedApi.getFeedDetail(feedId).map(new HttpResultFunc<>());
    }

    @Override
    public Observable<BasePageBean<Comment>> requestFeedComments(String feedId, int pageIndex, int pageSize) {
        return mFeedApi.getFeedComments(feedId, pageIndex, pageSize).map(new HttpResultFunc<>());
    }

    @Override
    public Observable<Vote> voteFeed(String feedId, int action) {
        return mFeedApi.voteFeed(feedId, action).map(new HttpResultFunc<>());
    }

    @Override
    public Observable<Vote> voteComment(String commentId, int action) {
        return mFeedApi.voteComment(commentId, action).map(new HttpResultFunc<>());
    }

    @Override
    public Observable<VoidBean> deleteComment(String commentId) {
        // The answer has no data; RxJava's map takes no null, so an empty bean stands for it.
        return mFeedApi.deleteComment(commentId).map(new HttpResultFunc<VoidBean>() {
            @Override
            public VoidBean apply(HttpResult<VoidBean> result) {
                // super.apply still runs the base handling of the result, but its return value is
                // dropped in favour of a new VoidBean.
                super.apply(result);
                return new VoidBean();
            }
        });
    }
}
