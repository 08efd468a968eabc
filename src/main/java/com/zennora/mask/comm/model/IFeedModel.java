/*
 * Feed data operations exposed as an ARouter provider. List, detail, comment, vote and delete
 * queries return RxJava Observables that the caller subscribes to. Posting and watching comments
 * instead report through callbacks and hand back a Disposable for that work.
 */
package com.zennora.mask.comm.model;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.zennora.mask.comm.bean.BasePageBean;
import com.zennora.mask.comm.bean.Comment;
import com.zennora.mask.comm.bean.Feed;
import com.zennora.mask.comm.bean.FeedShipBrief;
import com.zennora.mask.comm.bean.Vote;
import com.zennora.mask.comm.model.callback.FeedCallback;
import com.zennora.mask.comm.model.callback.FeedCommentListener;
import com.zennora.mask.comm.network.VoidBean;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;

public interface IFeedModel extends IProvider {


  /**
   * 获取Feed字节列表
   */
  Observable<BasePageBean<FeedShipBrief>> getFeedShips();

  /**
   * Same list as the no-argument call, for the given page number.
   */
  Observable<BasePageBean<FeedShipBrief>> getFeedShips(int page);

  /**
   * 获取Feed字节详情
   */
  Observable<Feed> getFeed(String shipId);

  /**
   * 获取Feed的评论列表
   */
  Observable<BasePageBean<Comment>> getComments(String shipId, int page);
  /**
   * 获取我的Feed列表
   */
  Observable<BasePageBean<FeedShipBrief>> getMyFeedShips();

  /**
   * Votes by vote id and emits the resulting Vote.
   */
  Observable<Vote> voteFeed(String voteId);

  /**
   * 删除帖子
   */
  Observable<VoidBean> deleteFeed(String feedId);

  /**
   * 提交评论
   */
  Disposable postComment(String feedId, String content, FeedCallback callback);

  /**
   * Delivers comments on the feed to the listener and returns a Disposable as the handle to that
   * subscription.
   */
  Disposable subscribeComments(String feedId, FeedCommentListener listener);
}
