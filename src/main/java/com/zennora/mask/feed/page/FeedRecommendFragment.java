/*
 * Lazy-loaded recommendation page that fetches recommended feeds in small batches and drops any
 * feed already shown. It plays audio through the hosting BasePlayActivity, so every playback call
 * does nothing when the host is another activity type. PlayEvent messages from RxBus drive the
 * view and a progress loop: LOADING and PLAYING record playUid, PLAYING starts polling every
 * PROGRESS_TIME, and PAUSE, COMPLETED and STOP remove it. Votes update the brief and are
 * rebroadcast as VoteFeed, and detail and comment taps route to "/feed/detail".
 */
package com.zennora.mask.feed.page;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.zennora.mask.comm.bean.BasePageBean;
import com.zennora.mask.comm.bean.FeedShipBrief;
import com.zennora.mask.comm.bean.PlayerState;
import com.zennora.mask.comm.bean.Vote;
import com.zennora.mask.comm.busbean.PlayEvent;
import com.zennora.mask.comm.mvp.EmptyRequestCallBack;
import com.zennora.mask.comm.mvp.presenter.BaseLazyLoadFragment;
import com.zennora.mask.comm.mvp.presenter.BasePlayActivity;
import com.zennora.mask.comm.rxbus.RxBus;
import com.zennora.mask.comm.util.AppLog;
import com.zennora.mask.comm.util.FeedUtil;
import com.zennora.mask.comm.util.RxUtils;
import com.zennora.mask.comm.widget.msg.MsgType;
import com.zennora.mask.feed.busbean.VoteFeed;
import com.zennora.mask.feed.model.IFeedModel;
import com.zennora.mask.feed.page.contract.FeedsRecommendContract;
import com.zennora.mask.feed.page.view.FeedRecommendViewDelegate;

import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FeedRecommendFragment extends BaseLazyLoadFragment<FeedsRecommendContract.View>
        implements FeedsRecommendContract.Presenter {

    /**
     * Delay between progress polls, passed to sendEmptyMessageDelayed.
     */
    private static final int PROGRESS_TIME = 15;
    private static final int PROGRESS_WHAT = 100;

    private InnerHandler handler;

    private IFeedModel feedModel;

    /**
     * Every feed handed to the view so far, used to filter duplicates from later batches. This
     * class only ever adds to it.
     */
    private List<FeedShipBrief> feeds;

    /**
     * Uid of the audio last reported as loading or playing. The progress poll reads its state and
     * position by this uid.
     */
    private String playUid;

    public FeedRecommendFragment() {
        feedModel = com.alibaba.android.arouter.launcher.ARouter.getInstance().navigation(IFeedModel.class);
        feeds = new ArrayList<>();
    }

    @Override
    protected FeedsRecommendContract.View createView() {
        return new FeedRecommendViewDelegate();
    }

    public static FeedRecommendFragment create() {
        return new FeedRecommendFragment();
    }

    @Override
    public String getPageKey() {
        return "feeds_recommend";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate so the handler exists before the bus consumer or onDestroy use it.
        handler = new InnerHandler(this);
        register(RxBus.getDefault().register(PlayEvent.class, publishConsumer,
                io.reactivex.android.schedulers.AndroidSchedulers.mainThread()));
    }

    @Override
    public void playFeed(FeedShipBrief feed) {
        FragmentActivity activity = getActivity();
        // Playback lives in the host activity, so nothing happens when the host is not a
        // BasePlayActivity.
        if (activity instanceof BasePlayActivity) {
            ((BasePlayActivity) activity).startPlayer(FeedUtil.obtainMediaItem(feed), true);
        }
    }

    @Override
    public void pauseFeed(FeedShipBrief feed) {
        FragmentActivity activity = getActivity();
        if (activity instanceof BasePlayActivity) {
            ((BasePlayActivity) activity).pause(FeedUtil.getMediaUid(feed));
        }
    }

    @Override
    public boolean voteFeed(FeedShipBrief feedShipBrief, boolean upvote) {
        // Returns false when the login check fails. Otherwise it returns true as soon as the
        // request is registered, before any response arrives.
        if (checkNoLogin("")) {
            return false;
        }
        register(RxUtils.defaultCallback(feedModel.voteFeed(feedShipBrief.getUid(), 1),
                new EmptyRequestCallBack<Vote>() {
                    @Override
                    public void onResponse(Vote vote) {
                        // On success the brief takes the server's vote and count, is redrawn, and
                        // is posted as VoteFeed so other subscribers, such as the involved list,
                        // can react.
                        feedShipBrief.setVote(vote.getVote());
                        feedShipBrief.setVoteCount(vote.getVoteCount());
                        getViewDelegate().doVote(feedShipBrief);
                        RxBus.getDefault().post(new VoteFeed(feedShipBrief));
                    }

                    @Override
                    public void onRequestError(String msg) {
                        getViewDelegate().showMessage(MsgType.NORMAL, msg);
                        // On error the brief is redrawn with its vote fields unchanged, so the
                        // view returns to the stored state.
                        getViewDelegate().doVote(feedShipBrief);
                    }
                }
        ));
        return true;
    }

    @Override
    public void gotoFeedDetail(FeedShipBrief feed) {
        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/feed/detail")
                .withParcelable("feed", feed)
                .navigation(getActivity());
    }

    @Override
    public void gotoFeedComment(FeedShipBrief feed) {
        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/feed/detail")
                .withParcelable("feed", feed)
                .withBoolean("toComment", true)
                .navigation(getActivity());
    }

    @Override
    public PlayerState getPlayerState(FeedShipBrief feed) {
        // Returns NONE for a null feed, a feed without audio, or a host that is not a player, and
        // otherwise queries the player by the feed's uid.
        if (feed != null && feed.getAudio() != null) {
            FragmentActivity activity = getActivity();
            if (activity instanceof BasePlayActivity) {
                return ((BasePlayActivity) activity).getPlayerState(feed.getUid());
            }
        }
        return PlayerState.NONE;
    }

    private Consumer<PlayEvent> publishConsumer = new Consumer<PlayEvent>() {

        @Override
        public void accept(PlayEvent event) throws Exception {
            // Events without audio are ignored in every branch.
            if (event.getState() == PlayerState.LOADING) {
                if (event.getAudio() != null) {
                    // LOADING records playUid but does not start the poll. Polling begins only
                    // once PLAYING arrives.
                    playUid = event.getAudio().getId();
                    getViewDelegate().onPlayLoading(event.getAudio());
                }
            } else if (event.getState() == PlayerState.PLAYING) {
                if (event.getAudio() != null) {
                    playUid = event.getAudio().getId();
                    getViewDelegate().onPlayFeed(event.getAudio());
                    handler.sendEmptyMessage(PROGRESS_WHAT);
                }
            } else if (event.getState() == PlayerState.PAUSE) {
                if (event.getAudio() != null) {
                    getViewDelegate().onPauseFeed(event.getAudio());
                    handler.removeMessages(PROGRESS_WHAT);
                }
            } else if (event.getState() == PlayerState.COMPLETED || event.getState() == PlayerState.STOP) {
                if (event.getAudio() != null) {
                    getViewDelegate().onPlayCompleted(event.getAudio());
                    handler.removeMessages(PROGRESS_WHAT);
                }
            } else if (event.getState() == PlayerState.ERROR) {
                if (event.getAudio() != null) {
                    getViewDelegate().onPlayError(event.getAudio());
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes pending polls so that no update runs for a destroyed fragment.
        handler.removeMessages(PROGRESS_WHAT);
    }

    static class InnerHandler extends Handler {

        /**
         * Weak reference, so a pending message does not keep the fragment alive. Once it is
         * cleared, the next message returns early and the loop stops.
         */
        WeakReference<FeedRecommendFragment> ref;

        public InnerHandler(FeedRecommendFragment fragment) {
            this.ref = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            FeedRecommendFragment fragment = ref.get();
            if (fragment == null)
                return;
            if (msg.what == PROGRESS_WHAT) {
                fragment.updatePlayerProgress();
                // Reschedules on the handler itself, so polling continues until PROGRESS_WHAT is
                // removed or the fragment is gone.
                sendEmptyMessageDelayed(PROGRESS_WHAT, PROGRESS_TIME);
            }
        }
    }

    private void updatePlayerProgress() {
        FragmentActivity activity = getActivity();
        if (activity instanceof BasePlayActivity) {
            BasePlayActivity baseActivity = (BasePlayActivity) activity;
            PlayerState state = baseActivity.getPlayerState(playUid);
            // The position is pushed only while playUid is PLAYING, so ticks during loading or
            // after an error change nothing on screen.
            if (state == PlayerState.PLAYING) {
                long position = baseActivity.getPlayingPosition();
                getViewDelegate().onPlayProgress(playUid, position);
            }
        }
    }

    @Override
    public void load() {
        // The first lazy load counts as not from a click, so no loading dialog appears.
        loadMoreFeeds(false);
    }

    /**
     * Linear scan that compares uids. It is called once per incoming item.
     */
    private boolean containFeed(@NonNull List<FeedShipBrief> feeds, @NonNull FeedShipBrief brief) {
        for (FeedShipBrief feed : feeds) {
            if (feed.getUid().equals(brief.getUid())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void loadMoreFeeds(final boolean fromClick) {
        AppLog.d("logcard", "loadMoreFeeds...");
        // Every call asks for page 0 with size 4, and duplicate filtering below keeps repeated
        // items out of the view.
        register(RxUtils.defaultCallback(feedModel.requestRecommendFeeds(0, 4),
                new EmptyRequestCallBack<BasePageBean<FeedShipBrief>>() {

                    @Override
                    public void onRequestStart(io.reactivex.disposables.Disposable disposable) {
                        super.onRequestStart(disposable);
                        if (fromClick) {
                            getViewDelegate().showLoadingDialog();
                        }
                    }

                    @Override
                    public void onResponse(BasePageBean<FeedShipBrief> data) {
                        // A null item list becomes an empty list, so the view still receives a
                        // page.
                        if (data.getItems() == null) {
                            data.setItems(new ArrayList<FeedShipBrief>());
                        }
                        // Example: with seen uids [a, b] and a response of [b, c, d, e], b is
                        // removed and c, d, e are added, so the view gets [c, d, e].
                        for (Iterator<FeedShipBrief> iterator = data.getItems().iterator(); iterator.hasNext(); ) {
                            FeedShipBrief brief = iterator.next();
                            if (containFeed(feeds, brief)) {
                                iterator.remove();
                                AppLog.d("logrecommend", "remove duplicate");
                            } else {
                                feeds.add(brief);
                            }
                        }
                        getViewDelegate().doFeeds(data);
                    }

                    @Override
                    public void onRequestError(String msg) {
                        getViewDelegate().doFeedsError(msg);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // The dialog is shown in onRequestStart and cancelled in onFinish only for
                        // click-triggered loads, so the two calls stay paired.
                        if (fromClick) {
                            getViewDelegate().cancelLoadingDialog();
                        }
                    }
                }));
    }
}
