/*
 * Drives a swipe-card recommendation feed. Pages from the presenter are filtered to feeds that
 * have audio, wrapped as section beans and appended to the adapter, and the adapter asks for more
 * pages when the focused card nears the end. Player callbacks find the section whose feed uid
 * equals the media id, store the new play state or progress on that bean, and refresh its view
 * holder if one is found. Focus changes reset the progress of the card left behind and ask the
 * presenter to play the new card, while taps route to detail, comments, voting or play/pause.
 * initViews must run first, since it creates recyclerView and feedAdapter, which every other
 * method uses.
 */
package com.zennora.mask.feed.page.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zennora.mask.comm.bean.BasePageBean;
import com.zennora.mask.comm.bean.FeedShipBrief;
import com.zennora.mask.comm.bean.PlayerState;
import com.zennora.mask.comm.mvp.view.BaseView;
import com.zennora.mask.comm.util.AppLog;
import com.zennora.mask.comm.util.DebouncedClickUtil;
import com.zennora.mask.comm.widget.CardSnapHelper;
import com.zennora.mask.comm.widget.SwipeCardLayoutManager;
import com.zennora.mask.comm.widget.msg.MsgType;
import com.zennora.mask.feed.R;
import com.zennora.mask.feed.bean.FeedSectionBean;
import com.zennora.mask.feed.page.adapter.FeedsRecommendAdapter;
import com.zennora.mask.feed.page.contract.FeedsRecommendContract;
import com.zennora.mask.feed.page.widget.RecommendLoadMoreView;
import com.zennora.mask.player.bean.MediaItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐页面代理类
 *
 */
public class FeedRecommendViewDelegate extends BaseView<FeedsRecommendContract.Presenter>
    implements BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.RequestLoadMoreListener, CardSnapHelper.CardSnapListener,
    FeedsRecommendContract.View {

    /**
     * Used both as the adapter's preload count and as the margin in onCardFocus; with 10 items,
     * focusing position 7 or later (10 - 1 - 2) triggers a load.
     */
    private static final int PRE_LOAD_COUNT = 2;

    protected FeedsRecommendAdapter feedAdapter;

    protected RecyclerView recyclerView;

    /**
     * Position last reported by onCardFocus; onPauseFeed reads it so the focused card keeps its
     * progress when paused.
     */
    private int curFocus = 0;

    @Override
    public int getLayoutId() {
        return R.layout.feed_fragment_recommend;
    }

    @Override
    public void initViews(View itemView) {
        super.initViews(itemView);
        recyclerView = itemView.findViewById(R.id.feeds_recycler);
        // 禁止 item 的局部更新动画
        recyclerView.setItemAnimator(null);
        SwipeCardLayoutManager layoutManager = new SwipeCardLayoutManager(getActivity());
        // Registers this delegate as the CardSnapListener, which is how onCardFocus receives focus
        // changes.
        layoutManager.attachToRecyclerView(recyclerView, this);
        // Overridable factory, so a subclass can supply its own adapter before it is configured
        // and bound below.
        feedAdapter = getAdapter();
        // 设置预加载
        feedAdapter.setPreLoadNumber(PRE_LOAD_COUNT);
        // 关闭加载动画
        feedAdapter.closeLoadAnimation();
        feedAdapter.bindToRecyclerView(recyclerView);
        feedAdapter.setOnItemClickListener(this);
        feedAdapter.setOnItemChildClickListener(this);
        // Load-more requests arrive in onLoadMoreRequested, which asks the presenter for the next
        // page with false.
        feedAdapter.setOnLoadMoreListener(this, recyclerView);
        feedAdapter.setLoadMoreView(new RecommendLoadMoreView());

        // 空页面重新加载
        findViewById(R.id.comm_empty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes true, unlike the load-more path, which passes false.
                getPresenter().loadMoreFeeds(true);
            }
        });
    }

    protected FeedsRecommendAdapter getAdapter() {
        return new FeedsRecommendAdapter();
    }

    @Override
    public void doFeeds(BasePageBean<FeedShipBrief> basePageBean) {
        // A null item list is treated as an empty page, which ends load-more instead of completing
        // it.
        List<FeedShipBrief> feeds = basePageBean.getItems();
        if (feeds == null) {
            feeds = new ArrayList<>();
        }
        feedAdapter.addData(convertFeeds(feeds));
        // The check uses the raw page size, not the converted list, so a page whose feeds all lack
        // audio still calls loadMoreComplete while adding nothing.
        if (feeds.size() > 0) {
            feedAdapter.loadMoreComplete();
        } else {
            feedAdapter.loadMoreEnd();
        }
        // Runs after the adapter has been updated, so the empty view reflects the new item count.
        checkEmpty();
    }

    /**
     * Hook for subclasses; the default keeps only feeds with audio.
     */
    protected List<FeedSectionBean> convertFeeds(List<FeedShipBrief> feeds) {
        return wrapFeeds(feeds);
    }

    @Override
    public void doFeedsError(String errorDesc) {
        showMessage(MsgType.NORMAL, errorDesc);
        // Marks the load as failed, then shows the empty view if nothing has been loaded yet.
        feedAdapter.loadMoreFail();
        checkEmpty();
    }

    @Override
    public void doVote(FeedShipBrief feedShipBrief) {
        // Updates only the first section whose uid matches; vote == 1 counts as voted. Only the
        // holder is refreshed, not the bean, and false is passed as the third argument, as in the
        // vote rollback path.
        List<FeedSectionBean> feedSectionBeans = feedAdapter.getData();
        for (int i = 0; i < feedSectionBeans.size(); i++) {
            FeedShipBrief feed = feedSectionBeans.get(i).t;
            if (feed == null || feed.getUid() == null || !feed.getUid().equals(feedShipBrief.getUid())) {
                continue;
            }
            FeedsRecommendAdapter.FeedViewHolder holder = feedAdapter.getHolder(feedSectionBeans.get(i));
            if (holder != null) {
                holder.toggleVote(feedShipBrief.getVote() == 1, feedShipBrief.getVoteCount(), false);
            }
            break;
        }
    }

    @Override
    public void onPlayLoading(MediaItem mediaItem) {
        FeedSectionBean feedSectionBean = getFeedSection(mediaItem);
        if (feedSectionBean == null) {
            return;
        }
        // The state is written to the bean before the holder is refreshed, because switchPalyState
        // receives the bean.
        feedSectionBean.setPlayState(PlayerState.LOADING);

        FeedsRecommendAdapter.FeedViewHolder holder = feedAdapter.getHolder(feedSectionBean);
        if (holder != null) {
            holder.switchPalyState(feedSectionBean);
        }
    }

    @Override
    public void onPlayFeed(MediaItem mediaItem) {
        FeedSectionBean feedSectionBean = getFeedSection(mediaItem);
        if (feedSectionBean == null) {
            return;
        }
        feedSectionBean.setPlayState(PlayerState.PLAYING);

        FeedsRecommendAdapter.FeedViewHolder holder = feedAdapter.getHolder(feedSectionBean);
        if (holder != null) {
            holder.switchPalyState(feedSectionBean);
        }
    }

    @Override
    public void onPauseFeed(MediaItem mediaItem) {
        FeedSectionBean feedSectionBean = getFeedSection(mediaItem);
        if (feedSectionBean == null) {
            return;
        }
        feedSectionBean.setPlayState(PlayerState.PAUSE);

        FeedsRecommendAdapter.FeedViewHolder holder = feedAdapter.getHolder(feedSectionBean);
        if (holder != null) {
            holder.switchPalyState(feedSectionBean);
            // Progress is reset only when the paused card is not the focused one, so the focused
            // card keeps its position for a later resume.
            if (feedSectionBean != feedAdapter.getItem(curFocus)) {
                feedSectionBean.setProgress(0L);
                holder.onProgress(feedSectionBean, 0);
            }
        }
    }

    @Override
    public void onPlayCompleted(MediaItem mediaItem) {
        FeedSectionBean feedSectionBean = getFeedSection(mediaItem);
        if (feedSectionBean == null) {
            return;
        }
        feedSectionBean.setPlayState(PlayerState.COMPLETED);

        FeedsRecommendAdapter.FeedViewHolder holder = feedAdapter.getHolder(feedSectionBean);
        if (holder != null) {
            holder.switchPalyState(feedSectionBean);
            // A finished or failed card goes back to zero progress, so it restarts from the
            // beginning.
            feedSectionBean.setProgress(0L);
            holder.onProgress(feedSectionBean, 0);
        }
    }

    @Override
    public void onPlayError(MediaItem mediaItem) {
        FeedSectionBean feedSectionBean = getFeedSection(mediaItem);
        if (feedSectionBean == null) {
            return;
        }
        feedSectionBean.setPlayState(PlayerState.ERROR);

        FeedsRecommendAdapter.FeedViewHolder holder = feedAdapter.getHolder(feedSectionBean);
        if (holder != null) {
            holder.switchPalyState(feedSectionBean);
            feedSectionBean.setProgress(0L);
            holder.onProgress(feedSectionBean, 0);
        }
    }

    @Override
    public void onPlayProgress(String mediaId, long progress) {
        // Uses the String overload, since progress events carry only the media id.
        FeedSectionBean feedSectionBean = getFeedSection(mediaId);
        if (feedSectionBean == null) {
            return;
        }
        feedSectionBean.setProgress(progress);

        FeedsRecommendAdapter.FeedViewHolder holder = feedAdapter.getHolder(feedSectionBean);
        if (holder != null) {
            // The bean keeps the full long value, and the holder receives it narrowed to int.
            holder.onProgress(feedSectionBean, (int) progress);
        }
    }

    @Override
    public void onLoadMoreRequested() {
        getPresenter().loadMoreFeeds(false);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // A true result from DebouncedClickUtil.isFastClick drops the click.
        if (DebouncedClickUtil.isFastClick(view)) {
            return;
        }
        FeedSectionBean feedSectionBean = feedAdapter.getItem(position);
        if (feedSectionBean == null || feedSectionBean.t == null) {
            return;
        }
        getPresenter().gotoFeedDetail(feedSectionBean.t);
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        if (view.getId() != R.id.recommend_item_vote_icon) {
            if (DebouncedClickUtil.isFastClick(view)) {
                return;
            }
        }
        // The play button and the avatar both toggle playback.
        if (view.getId() == R.id.recommend_item_play || view.getId() == R.id.recommend_item_avatar) {
            switchPlayerState(feedAdapter.getItem(position));
        } else if (view.getId() == R.id.recommend_item_comment_count || view.getId() == R.id.recommend_item_comment_text
            || view.getId() == R.id.recommend_item_comment_icon) {
            FeedSectionBean feedSectionBean = feedAdapter.getItem(position);
            if (feedSectionBean == null || feedSectionBean.t == null) {
                return;
            }
            getPresenter().gotoFeedComment(feedSectionBean.t);
        } else if (view.getId() == R.id.recommend_item_vote_count || view.getId() == R.id.recommend_item_vote_text
            || view.getId() == R.id.recommend_item_vote_icon) {
            FeedSectionBean feedSectionBean = feedAdapter.getItem(position);
            if (feedSectionBean == null || feedSectionBean.t == null) {
                return;
            }
            FeedsRecommendAdapter.FeedViewHolder holder = feedAdapter.getHolder(feedSectionBean);
            if (holder == null) {
                return;
            }
            // The current vote state is read from view tags, so the icon must carry a Boolean tag
            // and the count an Integer tag, or these casts fail.
            boolean isVoted = (boolean) holder.getView(R.id.recommend_item_vote_icon).getTag();
            int voteCount = (int) holder.getView(R.id.recommend_item_vote_count).getTag();
            boolean toVote;
            int newCount;
            // For example, voted with 5 becomes unvoted with 4, voted with 0 stays at 0, and not
            // voted with 5 becomes voted with 6.
            if (isVoted) {
                newCount = voteCount - 1;
                if (newCount < 0) {
                    newCount = 0;
                }
                toVote = false;
            } else {
                newCount = voteCount + 1;
                toVote = true;
            }
            // The new state is applied only if the presenter accepts the vote; otherwise the
            // holder is reset to the state it was read from.
            if (getPresenter().voteFeed(feedSectionBean.t, toVote)) {
                holder.toggleVote(toVote, newCount, true);
            } else {
                holder.toggleVote(isVoted, voteCount, false);
            }
        }
    }

    @Override
    public void onCardFocus(int lastFocusPosition, int focusPosition) {
        AppLog.d("logcard", "onFocusChanged:" + lastFocusPosition + "," + focusPosition);
        curFocus = focusPosition;
        // The adapter is told to load more while the focused card is still a few items from the
        // end, before the user reaches it.
        if (focusPosition >= feedAdapter.getItemCount() - 1 - PRE_LOAD_COUNT) {
            // 加载数据
            feedAdapter.notifyLoadMoreToLoading();
        }

        // A repeated report for the same position neither resets progress nor restarts playback.
        if (focusPosition != lastFocusPosition) {
            // 上一个未在播放的feed 进度归零
            FeedSectionBean last = feedAdapter.getItem(lastFocusPosition);
            // A previous card that is still playing keeps its progress; any other state is reset
            // to zero.
            if (last != null && last.getPlayState().compareTo(PlayerState.PLAYING) != 0) {
                last.setProgress(0L);
                FeedsRecommendAdapter.FeedViewHolder holder = feedAdapter.getHolder(last);
                if (holder != null) {
                    holder.onProgress(last, 0);
                }
            }

            int pos = focusPosition;
            // 播放当前焦点feed
            FeedSectionBean feedSectionBean = feedAdapter.getItem(pos);
            // Play is requested only if the card is not already playing, so refocusing a playing
            // card does not restart it.
            if (feedSectionBean != null && feedSectionBean.getPlayState().compareTo(PlayerState.PLAYING) != 0) {
                getPresenter().playFeed(feedSectionBean.t);
            }
        }
    }

    private void switchPlayerState(FeedSectionBean feedSectionBean) {
        if (feedSectionBean == null) {
            return;
        }
        // PLAYING pauses, and the listed states start playback. Any other state, such as LOADING,
        // falls to default and does nothing.
        switch (feedSectionBean.getPlayState()) {
            case PLAYING:
                // 暂停
                getPresenter().pauseFeed(feedSectionBean.t);
                break;
            case STOP:
            case PAUSE:
            case COMPLETED:
            case ERROR:
            case NONE:
                getPresenter().playFeed(feedSectionBean.t);
                break;
            default:
                break;
        }
    }

    protected List<FeedSectionBean> wrapFeeds(List<FeedShipBrief> feeds) {
        List<FeedSectionBean> feedList = new ArrayList<>();
        for (FeedShipBrief feedShipBrief : feeds) {
            // 跳过没有音频的feed
            if (feedShipBrief.getAudio() == null) {
                continue;
            }
            // Each new section starts at progress 0 and takes its play state from the presenter,
            // so a feed that is already playing shows its current state.
            FeedSectionBean feedSectionBean = FeedSectionBean
                .fromFeedShipBrief(feedShipBrief, 0, getPresenter().getPlayerState(feedShipBrief));
            feedList.add(feedSectionBean);
        }
        return feedList;
    }

    private void checkEmpty() {
        // The empty view is shown when the adapter has no items and hidden otherwise.
        if (feedAdapter.getItemCount() <= 0) {
            findViewById(R.id.comm_empty).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.comm_empty).setVisibility(View.GONE);
        }
    }

    /**
     * Linear scan that returns the first section whose feed uid equals the media item's id, or
     * null if none match.
     */
    private FeedSectionBean getFeedSection(MediaItem mediaItem) {
        List<FeedSectionBean> data = feedAdapter.getData();
        for (int i = 0; i < data.size(); i++) {
            FeedShipBrief feed = data.get(i).t;
            if (feed == null || feed.getUid() == null || !feed.getUid().equals(mediaItem.getId())) {
                continue;
            }
            return data.get(i);
        }
        return null;
    }

    /**
     * Same lookup keyed by a raw media id string; used by onPlayProgress.
     */
    private FeedSectionBean getFeedSection(String mediaId) {
        List<FeedSectionBean> data = feedAdapter.getData();
        for (int i = 0; i < data.size(); i++) {
            FeedShipBrief feed = data.get(i).t;
            if (feed == null || feed.getUid() == null || !feed.getUid().equals(mediaId)) {
                continue;
            }
            return data.get(i);
        }
        return null;
    }
}
