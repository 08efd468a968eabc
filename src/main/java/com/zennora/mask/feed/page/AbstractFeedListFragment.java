/*
 * Pages a feed list for a lazily loaded fragment and relays player events to its view delegate.
 * Subclasses supply getFeeds, which receives the current offset and the fixed page size.
 * requestFeeds subscribes to it, stores the offset the response returns, and then either replaces
 * or extends the kept list before handing the page to the view. A refresh resets the offset to
 * zero and drives the refresh spinner, while load-more continues from the stored offset without
 * the spinner. Play, pause and state queries go to the host activity only when it is a
 * BasePlayActivity.
 */
package com.zennora.mask.feed.page;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.zennora.mask.comm.bean.BasePageBean;
import com.zennora.mask.comm.bean.FeedShipBrief;
import com.zennora.mask.comm.bean.PlayerState;
import com.zennora.mask.comm.busbean.PlayEvent;
import com.zennora.mask.comm.mvp.EmptyRequestCallBack;
import com.zennora.mask.comm.mvp.presenter.BaseLazyLoadFragment;
import com.zennora.mask.comm.mvp.presenter.BasePlayActivity;
import com.zennora.mask.comm.rxbus.RxBus;
import com.zennora.mask.comm.util.FeedUtil;
import com.zennora.mask.comm.util.RxUtils;
import com.zennora.mask.feed.page.contract.FeedsContract;
import com.zennora.mask.feed.page.view.FeedListViewDelegate;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractFeedListFragment<V extends FeedsContract.View> extends BaseLazyLoadFragment<V> implements FeedsContract.Presenter<V> {

    /**
     * Page size sent with every request; the next offset is taken from the response, not computed
     * by adding this value.
     */
    private final int PAGE_LIMIT = 20;

    private int mOffset = 0;

    /**
     * Accumulated feed items; after a first-page response this is the very list object carried by
     * that response.
     */
    private List<FeedShipBrief> feedShipBriefs = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // publishConsumer is set by a field initializer, so it is already non-null when the
        // subscription below is registered, even though it is declared further down.
        super.onCreate(savedInstanceState);

        // Player events are delivered on the main thread
        register(RxBus.getDefault().register(PlayEvent.class, publishConsumer, io.reactivex.android.schedulers.AndroidSchedulers.mainThread()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected V createView() {
        return (V) new FeedListViewDelegate();
    }

    @Override
    public int getContainer() {
        return 0;
    }

    @Override
    public void load() {
        refreshFeeds(true);
    }

    /**
     * Hook for subclasses to hold back requests; the default allows every request whatever force
     * is.
     */
    protected boolean canRequest(boolean force){
        return true;
    }

    private void requestFeeds(boolean refresh, boolean force) {
        // When a request is held back, the spinner is stopped and the view checks for the empty
        // state, so a refresh never leaves the indicator running.
        if (!canRequest(force)) {
            getViewDelegate().setRefreshing(false);
            getViewDelegate().checkNoData();
            return;
        }

        if (refresh) {
            mOffset = 0;
        }

        register(RxUtils.defaultCallback(getFeeds(mOffset, PAGE_LIMIT), new EmptyRequestCallBack<BasePageBean<FeedShipBrief>>() {

            @Override
            public void onRequestStart(io.reactivex.disposables.Disposable disposable) {
                if (refresh) {
                    getViewDelegate().setRefreshing(true);
                }
            }

            @Override
            public void onResponse(BasePageBean<FeedShipBrief> bean) {
                // Example: a refresh asks getFeeds(0, 20); if the response's offset is 20, that is
                // stored, so the next loadMoreFeeds asks getFeeds(20, 20).
                mOffset = bean.getOffset();
                // A null item list is replaced by an empty one, so addAll and the view never
                // receive null.
                if (bean.getItems() == null) {
                    bean.setItems(new ArrayList<FeedShipBrief>());
                }
                boolean clear = true;
                // The page index decides between replacing and appending: page 1 replaces the list
                // and tells the view to clear, and later pages are appended and shown without
                // clearing.
                if (bean.getPageIndex() > 1) {
                    clear = false;
                    feedShipBriefs.addAll(bean.getItems());
                } else {
                    feedShipBriefs = bean.getItems();
                }

                boolean hasMore = bean.hasMore();
                getViewDelegate().doFeeds(bean.getItems(), clear, hasMore);
            }

            @Override
            public void onRequestError(String msg) {
                // Only refreshes turned the spinner on, so only they turn it off; the error
                // message reaches the view in both cases.
                if (refresh) {
                    getViewDelegate().setRefreshing(false);
                }
                getViewDelegate().doFeedsError(msg);
            }

            @Override
            public void onFinish() {
                if (refresh) {
                    getViewDelegate().setRefreshing(false);
                }
            }
        }));
    }

    @Override
    public void loadMoreFeeds() {
        requestFeeds(false, false);
    }

    @Override
    public void refreshFeeds(boolean force) {
        requestFeeds(true, force);
    }

    @Override
    public void onRequestError(String code, String msg) {
        super.onRequestError(code, msg);
    }

    @Override
    public PlayerState getPlayerState(FeedShipBrief brief) {
        // Returns NONE when the brief has no audio or the host cannot play; otherwise returns the
        // host's state for the brief's uid.
        if (brief != null && brief.getAudio() != null) {
            FragmentActivity a = getActivity();
            if (a instanceof BasePlayActivity) {
                return ((BasePlayActivity) a).getPlayerState(brief.getUid());
            }

            return PlayerState.NONE;
        }

        return PlayerState.NONE;
    }

    @Override
    public void playFeed(FeedShipBrief brief) {
        FragmentActivity a = getActivity();
        // instanceof is also false for a null activity, so a detached fragment does nothing here.
        if (a instanceof BasePlayActivity) {
            ((BasePlayActivity) a).startPlayer(FeedUtil.obtainMediaItem(brief), true);
        }
    }

    @Override
    public void pauseFeed(FeedShipBrief brief) {
        FragmentActivity a = getActivity();
        if (a instanceof BasePlayActivity) {
            ((BasePlayActivity) a).pause(FeedUtil.getMediaUid(brief));
        }
    }

    @Override
    public void gotoFeedDetail(FeedShipBrief brief) {
        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/feed/detail").withParcelable("feed", brief).navigation(getActivity());
    }

    public List<FeedShipBrief> getFeedList() {
        return feedShipBriefs;
    }

    /**
     * Builds one page request; offset is zero on a refresh and the stored response offset
     * otherwise, and limit is always PAGE_LIMIT.
     */
    protected abstract Observable<BasePageBean<FeedShipBrief>> getFeeds(int offset, int limit);

    private Consumer<PlayEvent> publishConsumer = new Consumer<PlayEvent>() {
        @Override
        public void accept(PlayEvent playEvent) throws Exception {
            // Maps each of the six player states to its view callback; events without audio and
            // any other state are ignored.
            if (playEvent.getState() == PlayerState.LOADING) {
                if (playEvent.getAudio() != null) {
                    getViewDelegate().onPlayLoading(playEvent.getAudio());
                }
            } else if (playEvent.getState() == PlayerState.PLAYING) {
                if (playEvent.getAudio() != null) {
                    getViewDelegate().onPlayFeed(playEvent.getAudio());
                }
            } else if (playEvent.getState() == PlayerState.PAUSE) {
                if (playEvent.getAudio() != null) {
                    getViewDelegate().onPauseFeed(playEvent.getAudio());
                }
            } else if (playEvent.getState() == PlayerState.STOP) {
                if (playEvent.getAudio() != null) {
                    getViewDelegate().onStopFeed(playEvent.getAudio());
                }
            } else if (playEvent.getState() == PlayerState.COMPLETED) {
                if (playEvent.getAudio() != null) {
                    getViewDelegate().onPlayCompleted(playEvent.getAudio());
                }
            } else if (playEvent.getState() == PlayerState.ERROR) {
                if (playEvent.getAudio() != null) {
                    getViewDelegate().onPlayError(playEvent.getAudio());
                }
            }
        }
    };
}
