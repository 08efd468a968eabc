/*
 * Detail screen for one feed. It takes the feed from the routed extras, requests the full feed,
 * and then requests the first comment page. It keeps three comment lists (hot, recent, total),
 * which the view delegate reads through the presenter getters; pending local comments arrive over
 * RxBus and are merged into the same lists. Playback callbacks send each media uid either to the
 * feed header's state or to a comment's state, and the first completion of the feed audio queues
 * the comments for playback. loadComments reads feedBrief's comment count and hot comments, so it
 * runs from the detail response.
 */
package com.zennora.mask.feed.page;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.zennora.mask.comm.bean.BasePageBean;
import com.zennora.mask.comm.bean.Comment;
import com.zennora.mask.comm.bean.Feed;
import com.zennora.mask.comm.bean.FeedShipBrief;
import com.zennora.mask.comm.bean.LocalComment;
import com.zennora.mask.comm.bean.PlayerState;
import com.zennora.mask.comm.bean.ReportOption;
import com.zennora.mask.comm.bean.ReportOptions;
import com.zennora.mask.comm.bean.Vote;
import com.zennora.mask.comm.model.IPublishModel;
import com.zennora.mask.comm.model.IReportModel;
import com.zennora.mask.comm.mvp.CommonRequestCallBack;
import com.zennora.mask.comm.mvp.EmptyRequestCallBack;
import com.zennora.mask.comm.mvp.presenter.BasePlayActivity;
import com.zennora.mask.comm.rxbus.RxBus;
import com.zennora.mask.comm.util.AppLog;
import com.zennora.mask.comm.network.VoidBean;
import com.zennora.mask.comm.util.FeedUtil;
import com.zennora.mask.comm.util.RxUtils;
import com.zennora.mask.comm.widget.msg.MsgType;
import com.zennora.mask.feed.R;
import com.zennora.mask.feed.busbean.VoteComment;
import com.zennora.mask.feed.busbean.VoteFeed;
import com.zennora.mask.feed.model.IFeedModel;
import com.zennora.mask.feed.page.contract.FeedDetailContract;
import com.zennora.mask.feed.page.view.FeedDetailViewDelegate;
import com.zennora.mask.feed.util.FeedSetting;
import com.zennora.mask.player.bean.MediaItem;
import com.zennora.mask.feed.config.FeedConfig;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.android.arouter.launcher.ARouter;


@Route(path = "/feed/detail")
public class FeedDetailActivity extends BasePlayActivity<FeedDetailContract.View>
        implements FeedDetailContract.Presenter {


    /**
     * Values for playComment's type argument. COLLAPSE builds the queue from hotComments followed
     * by recentComments; any other value builds it from totalComments.
     */
    public static final int COMMENT_FROM_COLLAPSE = 0;
    public static final int COMMENT_FROM_EXPAND = 1;

    private static final String TAG = "ljj_player_" + FeedDetailActivity.class.getSimpleName();

    /**
     * Filled from the "feed" extra. When present it also supplies feedId in onCreate. All playback
     * callbacks ignore events while it is null.
     */
    @Autowired(name = "feed")
    public FeedShipBrief feedBrief;

    /**
     * Feed uid used for every request and for filtering RxBus and publishing comments. When a
     * brief is given, it is overwritten with the brief's uid.
     */
    @Autowired(name = "feedId")
    public String feedId;

    /**
     * One-shot flag. After the first successful comment refresh the view scrolls to the comments
     * and the flag is cleared, so later refreshes do not scroll.
     */
    @Autowired(name = "toComment")
    public boolean toComment = false;


    /**
     * The models are looked up through ARouter when the instance is constructed, before onCreate
     * runs.
     */
    private IFeedModel feedModel = ARouter.getInstance().navigation(IFeedModel.class);
    private IPublishModel publishModel = ARouter.getInstance().navigation(IPublishModel.class);
    private IReportModel reportModel = ARouter.getInstance().navigation(IReportModel.class);

    /**
     * Page size for comment requests. It also sets two thresholds: feeds with at most 8 comments
     * skip hot-comment separation, and recentComments keeps at most 5 server comments.
     */
    private final int PAGE_LIMIT = 10;

    /**
     * hotComments is filled from the feed's hot comments only on a refresh of a feed with more
     * than 8 comments. recentComments is the short collapsed list. totalComments holds every
     * loaded page minus the hot comments, for the expanded list.
     */
    private List<Comment> hotComments = new ArrayList<>();
    private List<Comment> recentComments = new ArrayList<>();
    private List<Comment> totalComments = new ArrayList<>();

    /**
     * Start of the next comment page, taken from each response. When it is 0, the next load
     * replaces the lists instead of appending to them.
     */
    private int commentOffset = 0;
    /**
     * Lets the first detail request run without the refresh indicator.
     */
    private boolean firstRefresh = true;


    /**
     * Comment auto-play after the feed audio completes happens at most once. gotoFeedPlayer also
     * turns it off.
     */
    private boolean autoCommentPlaying = true;

    @Override
    protected FeedDetailContract.View createView() {
        return new FeedDetailViewDelegate();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run after super.onCreate and before the routed fields below are read.
        ARouter.getInstance().inject(this);

        // With neither extra there is nothing to request, so the screen closes.
        if (feedBrief == null && feedId == null) {
            finish();
            return;
        }

        // A brief lets the header be drawn at once while the full detail loads.
        if (feedBrief != null) {
            feedId = feedBrief.getUid();
            getViewDelegate().doFeedBrief(feedBrief);
        }

        refreshFeedDetail();

        // Events are delivered on the main thread, so the consumer can change the lists and the
        // view directly.
        register(RxBus.getDefault().register(LocalComment.class, publishConsumer, AndroidSchedulers.mainThread()));
    }

    /**
     * Drops events for other feeds. A running status inserts the comment at the top of
     * recentComments and totalComments and shows it. An error status shows the status message and
     * marks the comment failed. Any other status is reported to the view as finished.
     */
    private Consumer<LocalComment> publishConsumer = new Consumer<LocalComment>() {

        @Override
        public void accept(LocalComment comment) throws Exception {
            if (!comment.getFeedId().equals(feedId)) return;
            if (comment.getStatus().isRunning()) {
                addLocalComment(recentComments, comment);
                addLocalComment(totalComments, comment);
                getViewDelegate().onLocalCommentPublish(comment);
            } else if (comment.getStatus().isError()) {
                getViewDelegate().showMessage(MsgType.NORMAL, comment.getStatus().getMsg());
                getViewDelegate().onLocalCommentError(comment);
            } else {
                getViewDelegate().onLocalCommentFinish(comment);
            }
        }
    };

    /**
     * The duplicate check compares references, not uids. The same LocalComment object arriving
     * again in later status events is not inserted twice, but a different object with the same uid
     * would be.
     */
    private void addLocalComment(List<Comment> comments, LocalComment comment) {
        for (int i = 0; i < comments.size(); i++) {
            if (comment == comments.get(i)) {
                return;
            }
        }
        comments.add(0, comment);
    }

    /**
     * Starts the feed's audio as soon as the media service binds. If startPlayer reports success,
     * the playing state is pushed right away. This does nothing when only feedId was given and the
     * detail has not loaded yet.
     */
    @Override
    public void onMediaServiceConnected() {

        if (feedBrief == null) return;
        MediaItem item = FeedUtil.obtainMediaItem(feedBrief);
        if (startPlayer(item, true)) {
            onMediaPlaying(item.getId());
        }
    }

    /**
     * Every state callback routes the same way: if the feed has audio and the uid equals the
     * feed's media uid, the header state changes; otherwise the uid is treated as a comment's.
     */
    @Override
    public void onMediaStop(String mediaUid) {
        AppLog.i(TAG, "onMediaStop: " + mediaUid);
        if (feedBrief == null || mediaUid == null) return;

        if (feedBrief.getAudio() != null && mediaUid.equals(FeedUtil.getMediaUid(feedBrief)))
            getViewDelegate().showFeedPlayerState(feedBrief, PlayerState.STOP);
        else getViewDelegate().showCommentPlayerState(mediaUid, PlayerState.STOP);
    }

    @Override
    public void onMediaLoading(String mediaUid) {
        AppLog.i(TAG, "onMediaLoading: " + mediaUid);
        if (feedBrief == null || mediaUid == null) return;

        if (feedBrief.getAudio() != null && mediaUid.equals(FeedUtil.getMediaUid(feedBrief)))
            getViewDelegate().showFeedPlayerState(feedBrief, PlayerState.LOADING);
        else getViewDelegate().showCommentPlayerState(mediaUid, PlayerState.LOADING);

    }

    @Override
    public void onMediaPause(String mediaUid) {
        AppLog.i(TAG, "onMediaPause: " + mediaUid);
        if (feedBrief == null || mediaUid == null) return;

        if (feedBrief.getAudio() != null && mediaUid.equals(FeedUtil.getMediaUid(feedBrief)))
            getViewDelegate().showFeedPlayerState(feedBrief, PlayerState.PAUSE);
        else getViewDelegate().showCommentPlayerState(mediaUid, PlayerState.PAUSE);
    }

    @Override
    public void onMediaPlaying(String mediaUid) {
        AppLog.i(TAG, "onMediaPlaying: " + mediaUid);
        if (feedBrief == null || mediaUid == null) return;

        if (feedBrief.getAudio() != null && mediaUid.equals(FeedUtil.getMediaUid(feedBrief)))
            getViewDelegate().showFeedPlayerState(feedBrief, PlayerState.PLAYING);
        else getViewDelegate().showCommentPlayerState(mediaUid, PlayerState.PLAYING);

    }

    /**
     * The first completion of the feed audio chains into playComments. The flag is cleared before
     * the call, so later completions, for example after replaying, do not queue the comments
     * again.
     */
    @Override
    public void onMediaCompleted(String mediaUid) {
        AppLog.i(TAG, "onMediaCompleted: " + mediaUid);
        if (feedBrief == null || mediaUid == null) return;

        if (feedBrief.getAudio() != null && mediaUid.equals(FeedUtil.getMediaUid(feedBrief))) {
            getViewDelegate().showFeedPlayerState(feedBrief, PlayerState.COMPLETED);
            if (autoCommentPlaying) {
                autoCommentPlaying = false;
                playComments();
            }
        } else getViewDelegate().showCommentPlayerState(mediaUid, PlayerState.COMPLETED);
    }

    @Override
    public void onBackPressed() {
        // The view delegate gets the back press first; the activity handles it only when the
        // delegate returns false.
        if (getViewDelegate().onBackPressed()) return;

        super.onBackPressed();
    }

    /**
     * Loads one comment page. The offset is captured when the request is made, so the response can
     * tell whether it answers a first page even if commentOffset changes in the meantime.
     */
    @Override
    public void loadComments() {
        final int offset = commentOffset;
        register(RxUtils.defaultCallback(feedModel.requestFeedComments(feedId, offset, PAGE_LIMIT),
                new EmptyRequestCallBack<BasePageBean<Comment>>() {
                    @Override
                    public void onRequestError(String msg) {
                        getViewDelegate().doCommentsError(msg);
                    }

                    @Override
                    public void onResponse(BasePageBean<Comment> comments) {
                        boolean refresh = offset == 0;
                        // The offset returned by the server becomes the start of the next page.
                        commentOffset = comments.getOffset();
                        List<Comment> list = comments.getItems();
                        // A null item list is treated as an empty page.
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        if (refresh) {
                            hotComments.clear();
                            recentComments.clear();
                            totalComments.clear();

                            // Example with PAGE_LIMIT 10: a feed with 8 comments takes this
                            // branch, so all items go unfiltered into recentComments and
                            // hotComments and totalComments stay empty. A feed with 9 or more
                            // comments separates out its hot comments.
                            if (feedBrief.getCommentCount() <= PAGE_LIMIT - 2) {
                                recentComments.addAll(list);
                                // Pending local comments for this feed go ahead of the server
                                // comments on every refresh, because the lists were just cleared.
                                recentComments.addAll(0, getLocalComments());
                                getViewDelegate().doComments(feedBrief, null, true, comments.hasMore());
                            } else {
                                hotComments.addAll(feedBrief.getHotComments());
                                // Example: a page of 10 items with 2 hot comments leaves 8
                                // candidates, and only the first 5 go into recentComments.
                                // totalComments keeps all 8.
                                recentComments.addAll(filterHotComments(list, PAGE_LIMIT - 5));
                                recentComments.addAll(0, getLocalComments());
                                totalComments.addAll(filterHotComments(list, Integer.MAX_VALUE));
                                totalComments.addAll(0, getLocalComments());
                                getViewDelegate().doComments(feedBrief, null, true, comments.hasMore());
                            }
                            // The scroll happens once, on the first refresh whose response
                            // succeeds.
                            if (FeedDetailActivity.this.toComment) {
                                FeedDetailActivity.this.toComment = false;
                                getViewDelegate().scrollToComment();
                            }
                        } else {
                            // Later pages are appended only to totalComments, and only the new
                            // slice goes to the view. hotComments and recentComments stay as set
                            // by the last refresh.
                            List<Comment> cache = filterHotComments(list, Integer.MAX_VALUE);
                            totalComments.addAll(cache);
                            getViewDelegate().doComments(feedBrief, cache, false, comments.hasMore());
                        }
                    }
                }
        ));
    }

    /**
     * Keeps the list's order, drops every item whose uid matches one of feedBrief's hot comments,
     * and stops adding once maxCount items are kept; Integer.MAX_VALUE means no cap. The local
     * hotComments shadows the field and reads the feed's list, so this works before the field is
     * filled.
     */
    private List<Comment> filterHotComments(List<Comment> list, int maxCount) {
        List<Comment> cache = new ArrayList<>();
        List<Comment> hotComments = feedBrief.getHotComments();
        if (list != null) {
            for (Comment l : list) {
                if (!containComment(hotComments, l)) {
                    if (cache.size() < maxCount) {
                        cache.add(l);
                    }
                }
            }
        }
        return cache;
    }

    /**
     * Matches by uid, not by reference.
     */
    private boolean containComment(@NonNull List<Comment> list, @NonNull Comment item) {
        for (Comment l : list) {
            if (l.getUid().equals(item.getUid())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Collects this feed's in-flight comments from the publish model. Each one is inserted at
     * index 0, so the result is in the reverse of the model's order. A null or empty cache gives
     * an empty list.
     */
    public List<LocalComment> getLocalComments() {
        List<LocalComment> commentList = new ArrayList<>();
        List<LocalComment> commentsCache = publishModel.getPublishingComments();
        if (commentsCache != null && commentsCache.size() > 0) {
            for (LocalComment comment : commentsCache) {
                if (comment.getFeedId().equals(feedId)) {
                    commentList.add(0, comment);
                }
            }
        }
        return commentList;
    }

    /**
     * The getters return the live lists, so the view sees later inserts and removals without
     * another call.
     */
    @Override
    public List<Comment> getHotComments() {
        return hotComments;
    }

    @Override
    public List<Comment> getRecentComments() {
        return recentComments;
    }

    @Override
    public List<Comment> getTotalComments() {
        return totalComments;
    }

    @Override
    public PlayerState getFeedPlayState() {
        return getPlayerState(feedId);
    }

    @Override
    public PlayerState getCommentPlayState(Comment comment) {
        // Comments without audio report NONE without asking the player.
        if (comment == null || comment.getAudio() == null) return PlayerState.NONE;

        return getPlayerState(comment.getUid());
    }

    @Override
    public void playFeed() {
        startPlayer(FeedUtil.obtainMediaItem(feedBrief), true);
    }

    @Override
    public void pauseFeed() {
        pause(FeedUtil.getMediaUid(feedBrief));
    }

    /**
     * Ignored when that comment is already loading or playing. Otherwise it queues the tapped
     * comment and everything after it in playback order, skipping comments without media. Example:
     * recentComments [A, B, C] with B tapped and no hot match: the scan runs from index 2 and
     * skips C, then queues B, then A, giving [B, A].
     */
    @Override
    public void playComment(Comment comment, int type) {
        String uid = FeedUtil.getMediaUid(comment);
        if (getPlayerState(uid) == PlayerState.LOADING || getPlayerState(uid) == PlayerState.PLAYING)
            return;

        boolean exist = false;
        List<MediaItem> items = new ArrayList<>();
        // A tapped hot comment is followed by the later hot comments and then all of
        // recentComments, last to first. If no hot comment matches, the search continues into
        // recentComments.
        if (type == COMMENT_FROM_COLLAPSE) {
            // 播放仅展示的评论
            for (Comment item : hotComments) {
                if (!exist) {
                    if (item.getUid().equals(comment.getUid())) {
                        MediaItem mediaItem = FeedUtil.obtainMediaItem(item);
                        if (mediaItem != null) items.add(mediaItem);
                        exist = true;
                    }
                } else {
                    MediaItem mediaItem = FeedUtil.obtainMediaItem(item);
                    if (mediaItem != null) items.add(mediaItem);
                }
            }
            for (int i = recentComments.size() - 1; i >= 0; i--) {
                if (!exist) {
                    if (recentComments.get(i).getUid().equals(comment.getUid())) {
                        MediaItem mediaItem = FeedUtil.obtainMediaItem(recentComments.get(i));
                        if (mediaItem != null) items.add(mediaItem);
                        exist = true;
                    }
                } else {
                    MediaItem mediaItem = FeedUtil.obtainMediaItem(recentComments.get(i));
                    if (mediaItem != null) items.add(mediaItem);
                }
            }
        } else {
            // The expanded list is also walked from its last index down to 0, so the queue runs
            // from the tapped comment toward the start of totalComments.
            for (int i = totalComments.size() - 1; i >= 0; i--) {
                if (!exist) {
                    if (totalComments.get(i).getUid().equals(comment.getUid())) {
                        MediaItem mediaItem = FeedUtil.obtainMediaItem(totalComments.get(i));
                        if (mediaItem != null) items.add(mediaItem);
                        exist = true;
                    }
                } else {
                    MediaItem mediaItem = FeedUtil.obtainMediaItem(totalComments.get(i));
                    if (mediaItem != null) items.add(mediaItem);
                }
            }
        }
        // When the uid is found nowhere, the list passed here is empty.
        startPlayer(items, true);
    }

    @Override
    public void pauseComment(Comment comment) {
        pause(FeedUtil.getMediaUid(comment));
    }

    /**
     * Queues every hot comment that has media, in order, followed by recentComments from last to
     * first. This is the auto-play order used after the feed audio completes.
     */
    @Override
    public void playComments() {
        List<MediaItem> items = new ArrayList<>();
        for (Comment item : hotComments) {
            MediaItem mediaItem = FeedUtil.obtainMediaItem(item);
            if (mediaItem != null) items.add(mediaItem);
        }
        for (int i = recentComments.size() - 1; i >= 0; i--) {
            MediaItem mediaItem = FeedUtil.obtainMediaItem(recentComments.get(i));
            if (mediaItem != null) items.add(mediaItem);
        }
        AppLog.d("logplay", "playComments:" + items.size());

        startPlayer(items, true);
    }

    @Override
    public boolean postTextComment(String text) {
        // Returns false when checkNoLogin reports no login. Otherwise publishing is handed to
        // publishModel, and its status events come back through publishConsumer.
        if (checkNoLogin("")) return false;

        LocalComment comment = LocalComment.create(feedBrief.getUid(), text, null, 0);
        publishModel.publishFeedComment(comment);
        return true;
    }

    @Override
    public boolean postAudioComment(String audio, long ms) {
        if (checkNoLogin("")) return false;

        // Recordings shorter than FeedConfig.COMMENT_RECORD_MIN_DURATION are rejected with a
        // message. The duration is cast to int for LocalComment.create.
        if (ms < FeedConfig.COMMENT_RECORD_MIN_DURATION) {
            getViewDelegate().showMessage(MsgType.NORMAL, getString(R.string.msg_audio_short, 1L));
            return false;
        }
        LocalComment comment = LocalComment.create(feedBrief.getUid(), null, audio, (int) ms);
        publishModel.publishFeedComment(comment);
        return true;
    }

    /**
     * Resends the same LocalComment object, so addLocalComment's reference check keeps it from
     * being inserted twice when its running status arrives again.
     */
    @Override
    public void rePostComment(LocalComment comment) {
        if (checkNoLogin("")) return;

        publishModel.publishFeedComment(comment);
    }

    /**
     * Replaces feedBrief with the full Feed, resets commentOffset to 0 and reloads the comments,
     * so comments always load after the detail. The indicator hidden in onFinish is shown only for
     * calls after the first.
     */
    @Override
    public void refreshFeedDetail() {
        // showRefresh is read before firstRefresh is cleared, so it is false only for the call
        // made from onCreate.
        boolean showRefresh = !firstRefresh;
        firstRefresh = false;
        register(RxUtils.defaultCallback(feedModel.requestFeedDetail(feedId),
                new EmptyRequestCallBack<Feed>() {

                    @Override
                    public void onFinish() {
                        getViewDelegate().setRefreshing(false);
                    }

                    @Override
                    public void onResponse(Feed bean) {
                        feedBrief = bean;
                        getViewDelegate().doFeedDetail(bean);
                        commentOffset = 0;
                        loadComments();
                    }

                    @Override
                    public void onRequestStart(Disposable d) {
                        if (showRefresh) {
                            getViewDelegate().setRefreshing(true);
                        }
                    }

                    @Override
                    public void onRequestError(String msg) {
                        getViewDelegate().doFeedDetailError(msg);
                    }

                }));
    }

    /**
     * A stored vote of 1 counts as up. When it already matches the requested direction, this
     * returns true without a request. On response the feed's vote fields are updated, the view is
     * redrawn and a VoteFeed event is posted. On error the view is redrawn from the unchanged
     * fields.
     */
    @Override
    public boolean voteFeed(final boolean isUpDown) {
        if (checkNoLogin("")) return false;

        boolean upVote = feedBrief.getVote() == 1;

        if (upVote == isUpDown) {
            return true;
        }

        register(RxUtils.defaultCallback(feedModel.voteFeed(feedId, 1),
                new CommonRequestCallBack<Vote>(this) {
                    @Override
                    public void onResponse(Vote bean) {
                        feedBrief.setVote(bean.getVote());
                        feedBrief.setVoteCount(bean.getVoteCount());
                        getViewDelegate().doVote(feedBrief.getVote(), feedBrief.getVoteCount());
                        RxBus.getDefault().post(new VoteFeed(feedBrief));
                    }

                    @Override
                    public void onRequestError(String msg) {
                        super.onRequestError(msg);
                        getViewDelegate().doVote(feedBrief.getVote(), feedBrief.getVoteCount());
                    }

                    @Override
                    public void onFinish() { }

                    @Override
                    public void onRequestStart(Disposable d) { }
                }));

        return true;
    }

    /**
     * Same flow as voteFeed but for one comment: the Comment object itself is updated, and a
     * VoteComment event carrying feedId is posted.
     */
    @Override
    public boolean voteComment(final Comment comment, final boolean isUpDown) {
        if (checkNoLogin("")) return false;

        boolean upVote = comment.getVote() == 1;

        if (upVote == isUpDown) {
            return true;
        }

        register(RxUtils.defaultCallback(feedModel.voteComment(comment.getUid(), 1),
                new CommonRequestCallBack<Vote>(this) {
                    @Override
                    public void onResponse(Vote bean) {
                        comment.setVote(bean.getVote());
                        comment.setVoteCount(bean.getVoteCount());
                        getViewDelegate().doVoteComment(comment);
                        RxBus.getDefault().post(new VoteComment(feedId, comment));
                    }

                    @Override
                    public void onRequestError(String msg) {
                        super.onRequestError(msg);
                        getViewDelegate().doVoteComment(comment);
                    }

                    @Override
                    public void onFinish() { }

                    @Override
                    public void onRequestStart(Disposable d) { }
                }));

        return true;
    }

    /**
     * Submits the chosen option's entry id for the comment with an empty third argument. Both
     * success and failure end only in a message.
     */
    @Override
    public void reportComment(final Comment comment, final ReportOption option) {
        if (checkNoLogin("")) return;

        register(RxUtils.defaultCallback(reportModel.reportComment(option.getEntryId(),
                comment.getUid(), ""), new EmptyRequestCallBack<VoidBean>() {
            @Override
            public void onResponse(VoidBean bean) {
                getViewDelegate().showMessage(MsgType.NORMAL, getString(R.string.report_success));
            }

            @Override
            public void onRequestError(String msg) {
                getViewDelegate().showMessage(MsgType.NORMAL, msg);
            }
        }));
    }

    /**
     * Report options are fetched once and stored with FeedSetting. Later calls show the stored
     * options without a request.
     */
    @Override
    public void reportComment(final Comment comment) {

        if (checkNoLogin("")) return;

        final ReportOptions cache = FeedSetting.getCommentReports();
        if (cache != null) {
            getViewDelegate().showCommentReports(comment, cache);
            return;
        }

        register(RxUtils.defaultCallback(reportModel.getCommentReports(), new EmptyRequestCallBack<ReportOptions>() {
            @Override
            public void onResponse(ReportOptions bean) {
                FeedSetting.setCommentReports(bean);
                getViewDelegate().showCommentReports(comment, bean);
            }

            @Override
            public void onRequestError(String msg) {
                getViewDelegate().showMessage(MsgType.NORMAL, msg);
            }
        }));
    }

    /**
     * The local lists change only after the server confirms the delete. Each list loses at most
     * one entry.
     */
    @Override
    public void deleteComment(final Comment comment) {
        if (checkNoLogin("")) return;

        register(RxUtils.defaultCallback(feedModel.deleteComment(comment.getUid()),
                new CommonRequestCallBack<VoidBean>(this) {
                    @Override
                    public void onResponse(VoidBean bean) {
                        removeComment(hotComments, comment);
                        removeComment(recentComments, comment);
                        removeComment(totalComments, comment);
                        getViewDelegate().doDeleteComment(comment);
                    }

                    @Override
                    public void onFinish() { }

                    @Override
                    public void onRequestStart(Disposable d) {}
                }));
    }

    /**
     * Removes the first entry with a matching uid and stops. A comment that is absent leaves the
     * list unchanged.
     */
    private void removeComment(List<Comment> comments, Comment comment) {
        for (int i = 0; i < comments.size(); i++) {
            if (comment.getUid().equals(comments.get(i).getUid())) {
                comments.remove(i);
                return;
            }
        }
    }


    @Override
    public void gotoCave() {
        // Opens the topic screen, passing feedBrief's topic as the "cave" extra.
        ARouter.getInstance().build("/cave/detail")
                .withParcelable("cave", feedBrief.getTopic())
                .navigation(this);
    }

    @Override
    public void gotoFeedPlayer() {
        // Does nothing for feeds without audio. It disables comment auto-play and stops local
        // media before opening the full player with the current feedBrief, so both screens do not
        // play at once.
        if (feedBrief.getAudio() == null) return;

        autoCommentPlaying =false;
        stopMedia();
        ARouter.getInstance().build("/feed/player")
                .withTransition(R.anim.fade_in, R.anim.no_anim)
                .withParcelable("feed", feedBrief)
                .navigation(this);
    }

    @Override
    public String getPageKey() {
        return "feed_detail";
    }


    /**
     * Player errors are only logged; the view is not told.
     */
    @Override
    public void onPlayerError(String msg) {
        AppLog.i(TAG, "onPlayerError: " + msg);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
