/*
 * Shows the signed-in user's "involved" feed list on top of AbstractFeedListFragment, paging it
 * through IFeedModel.requestInvolvedFeeds, and keeps it current from RxBus events and login/logout
 * broadcasts. Vote and comment events about a feed missing from the loaded list go through
 * refreshWhenVisible, which refreshes at once when the page is visible and loaded, or otherwise
 * sets needRefresh. onVisible acts on that flag and refreshFeeds clears it. onCreate subscribes to
 * the bus and registers the login receiver, and onDestroy unregisters the receiver.
 */
package com.zennora.mask.feed.page;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zennora.mask.comm.bean.BasePageBean;
import com.zennora.mask.comm.bean.FeedShipBrief;
import com.zennora.mask.comm.bean.LocalComment;
import com.zennora.mask.comm.bean.LocalFeedBrief;
import com.zennora.mask.comm.model.IPublishModel;
import com.zennora.mask.comm.network.NetworkParams;
import com.zennora.mask.comm.receiver.LoginReceiver;
import com.zennora.mask.comm.receiver.ReceiverCallback;
import com.zennora.mask.comm.rxbus.RxBus;
import com.zennora.mask.comm.widget.msg.MsgType;
import com.zennora.mask.feed.busbean.VoteComment;
import com.zennora.mask.feed.busbean.VoteFeed;
import com.zennora.mask.feed.model.IFeedModel;
import com.zennora.mask.feed.page.contract.FeedsInvolvedContract;
import com.zennora.mask.feed.page.view.FeedInvolvedViewDelegate;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.List;

public class FeedInvolvedFragment extends AbstractFeedListFragment<FeedsInvolvedContract.View>
        implements ReceiverCallback, FeedsInvolvedContract.Presenter {

    /**
     * Deferred-refresh flag. It is set when a refresh is wanted while the page is hidden or not
     * yet loaded, and cleared after every refreshFeeds call, whatever started it.
     */
    private boolean needRefresh;
    private LoginReceiver loginReceiver;
    private IFeedModel feedModel;
    private IPublishModel publishModel;

    public FeedInvolvedFragment() {
        // The services are looked up through ARouter in the constructor, so they exist before any
        // lifecycle callback or bus event uses them.
        feedModel = com.alibaba.android.arouter.launcher.ARouter.getInstance().navigation(IFeedModel.class);
        publishModel = com.alibaba.android.arouter.launcher.ARouter.getInstance().navigation(IPublishModel.class);
        needRefresh = false;
    }

    @Override
    protected boolean canRequest(boolean force) {
        // A forced request (the lazy load, the login broadcast, a deferred refresh) with no token is
        // refused before checkNoLogin runs. Every request must then also pass checkNoLogin and the
        // base checks.
        if (force && NetworkParams.getToken() == null) {
            return false;
        }
        if (checkNoLogin("")) {
            return false;
        }
        return super.canRequest(force);
    }

    @Override
    protected FeedsInvolvedContract.View createView() {
        return new FeedInvolvedViewDelegate();
    }

    public static FeedInvolvedFragment create() {
        return new FeedInvolvedFragment();
    }

    @Override
    public int getContainer() {
        return 3;
    }

    @Override
    public String getPageKey() {
        return "feeds_involved";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All four subscriptions deliver on the Android main thread because each consumer calls
        // into the view delegate.
        register(RxBus.getDefault().register(LocalFeedBrief.class, publishFeedConsumer, io.reactivex.android.schedulers.AndroidSchedulers.mainThread()));
        register(RxBus.getDefault().register(LocalComment.class, publishCommentConsumer, io.reactivex.android.schedulers.AndroidSchedulers.mainThread()));
        register(RxBus.getDefault().register(VoteFeed.class, voteFeedConsumer, io.reactivex.android.schedulers.AndroidSchedulers.mainThread()));
        register(RxBus.getDefault().register(VoteComment.class, voteCommentConsumer, io.reactivex.android.schedulers.AndroidSchedulers.mainThread()));
        // The receiver is registered only while attached to an activity. If it was never created,
        // loginReceiver stays null and onDestroy skips unregistering.
        if (getActivity() != null) {
            loginReceiver = new LoginReceiver(this);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(LoginReceiver.ACTION_LOGOUT_SUCCESS);
            intentFilter.addAction(LoginReceiver.ACTION_LOGIN_SUCCESS);
            getActivity().registerReceiver(loginReceiver, intentFilter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getActivity() != null && loginReceiver != null) {
            getActivity().unregisterReceiver(loginReceiver);
        }
    }

    @Override
    public void onReceive(Intent intent) {
        // A login forces a full refresh. A logout only notifies the view delegate and sends no
        // request.
        if (intent.getAction().equals(LoginReceiver.ACTION_LOGIN_SUCCESS)) {
            refreshFeeds(true);
        } else if (intent.getAction().equals(LoginReceiver.ACTION_LOGOUT_SUCCESS)) {
            getViewDelegate().onLogout();
        }
    }

    @Override
    protected Observable<BasePageBean<FeedShipBrief>> getFeeds(int page, int pageSize) {
        return feedModel.requestInvolvedFeeds(page, pageSize);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Performs a refresh that was deferred by refreshWhenVisible while the page was hidden.
        if (needRefresh) {
            refreshWhenVisible();
        }
    }

    private Consumer<LocalFeedBrief> publishFeedConsumer = new Consumer<LocalFeedBrief>() {
        @Override
        public void accept(LocalFeedBrief event) throws Exception {
            // With no token, publish events are ignored. Otherwise a running publish shows the
            // local placeholder, an error shows its message and marks the item failed, and any
            // other status is treated as finished.
            if (NetworkParams.getToken() == null) {
                return;
            }
            if (event.getStatus().isRunning()) {
                getViewDelegate().onLocalFeedPublish(event);
            } else if (event.getStatus().isError()) {
                getViewDelegate().showMessage(MsgType.NORMAL, event.getStatus().getMsg());
                getViewDelegate().onLocalFeedError(event);
            } else {
                getViewDelegate().onLocalFeedFinished(event);
            }
        }
    };

    private Consumer<LocalComment> publishCommentConsumer = new Consumer<LocalComment>() {
        @Override
        public void accept(LocalComment localComment) throws Exception {
            // Only finished comments count, and only on a feed not already listed. Because
            // containsFeed is false for an empty list, any such event refreshes a page with
            // nothing loaded.
            if (localComment.getStatus().isFinished() && !containsFeed(localComment.getFeedId())) {
                refreshWhenVisible();
            }
        }
    };

    private Consumer<VoteFeed> voteFeedConsumer = new Consumer<VoteFeed>() {
        @Override
        public void accept(VoteFeed voteFeed) throws Exception {
            // The voted feed is matched by its uid against the loaded list.
            if (!containsFeed(voteFeed.getFeedShipBrief().getUid())) {
                refreshWhenVisible();
            }
        }
    };

    private Consumer<VoteComment> voteCommentConsumer = new Consumer<VoteComment>() {
        @Override
        public void accept(VoteComment voteComment) throws Exception {
            if (!containsFeed(voteComment.getFeedId())) {
                refreshWhenVisible();
            }
        }
    };

    /**
     * Returns false for a null or empty list, true for an empty id (so no refresh follows), and
     * otherwise whether any loaded feed has that uid. Example: with loaded uids [a, b], id "c"
     * gives false and the caller asks for a refresh.
     */
    private boolean containsFeed(String id) {
        List<FeedShipBrief> feeds = getFeedList();
        if (feeds == null || feeds.isEmpty()) {
            return false;
        }
        if (TextUtils.isEmpty(id)) {
            return true;
        }
        for (FeedShipBrief feed : feeds) {
            if (feed.getUid().equals(id)) {
                return true;
            }
        }
        return false;
    }

    private void refreshWhenVisible() {
        // Refreshes now only when the user can see the page and it has loaded once. Otherwise it
        // leaves needRefresh for onVisible, so a hidden page sends no request.
        if (isUserVisible() && hasLoad()) {
            refreshFeeds(true);
        } else {
            needRefresh = true;
        }
    }

    @Override
    public List<LocalFeedBrief> getLocalFeeds() {
        return publishModel.getPublishingFeeds();
    }

    @Override
    public void refreshFeeds(boolean force) {
        // The flag is cleared after the super call, so a login- or pull-triggered refresh also
        // cancels a pending deferred one.
        super.refreshFeeds(force);
        needRefresh = false;
    }

    @Override
    public void postLocalFeed(LocalFeedBrief brief) {
        // When the login check fails, nothing is handed to the publish model.
        if (checkNoLogin(""))
            return;
        publishModel.publishFeed(brief);
    }

    @Override
    public void gotoFeedDetail(FeedShipBrief brief) {
        // An unfinished local feed has nothing to open yet, so a tap on it is ignored.
        if (brief instanceof LocalFeedBrief && !((LocalFeedBrief) brief).getStatus().isFinished()) {
            // local-feed publish, do nothing
        } else {
            super.gotoFeedDetail(brief);
        }
    }
}
