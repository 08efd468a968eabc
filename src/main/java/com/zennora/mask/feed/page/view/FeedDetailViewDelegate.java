/*
 * Drives a feed detail screen: a header with the feed item and its cave card sits above comments
 * spread over three lists (hot, recent, total) inside a CollapseFrameLayout that switches between
 * a collapsed preview and the full paged list. initViews must run before anything else, because it
 * builds the three adapters, the input bar and, last, the header that is attached to the hot
 * adapter. The presenter pushes data back through the FeedDetailContract.View callbacks, and each
 * comment update is applied to all three adapters by reference or uid lookup. Header taps, list
 * child clicks and MediaInputLayout events are forwarded to the presenter, while collapse, expand
 * and scroll callbacks drive the toolbar title and alpha.
 */
package com.zennora.mask.feed.page.view;

import android.animation.ObjectAnimator;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zennora.mask.comm.bean.Comment;
import com.zennora.mask.comm.bean.Feed;
import com.zennora.mask.comm.bean.FeedBrief;
import com.zennora.mask.comm.bean.FeedShipBrief;
import com.zennora.mask.comm.bean.LocalComment;
import com.zennora.mask.comm.bean.PlayerState;
import com.zennora.mask.comm.bean.ReportOption;
import com.zennora.mask.comm.bean.ReportOptions;
import com.zennora.mask.comm.mvp.view.BaseFloatPlayerView;
import com.zennora.mask.comm.network.NetworkParams;
import com.zennora.mask.comm.page.adapter.CaveViewHolder;
import com.zennora.mask.comm.util.AnimationUtil;
import com.zennora.mask.comm.util.AppLog;
import com.zennora.mask.comm.util.DebouncedClickUtil;
import com.zennora.mask.comm.util.FeedUtil;
import com.zennora.mask.comm.util.ScreenUtils;
import com.zennora.mask.comm.widget.BottomDialog;
import com.zennora.mask.comm.widget.CollapseFrameLayout;
import com.zennora.mask.comm.widget.MediaInputLayout;
import com.zennora.mask.comm.widget.msg.MsgType;
import com.zennora.mask.comm.widget.wave.AudioWaveView;
import com.zennora.mask.feed.R;
import com.zennora.mask.feed.bean.FeedSectionBean;
import com.zennora.mask.feed.page.adapter.FeedCommentsAdapter;
import com.zennora.mask.feed.page.adapter.FeedsAdapter;
import com.zennora.mask.feed.page.contract.FeedDetailContract;
import com.zennora.mask.feed.config.FeedConfig;

import java.util.ArrayList;
import java.util.List;

public class FeedDetailViewDelegate extends BaseFloatPlayerView<FeedDetailContract.Presenter> implements
        SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemChildLongClickListener, BaseQuickAdapter.OnItemClickListener,
        BaseQuickAdapter.RequestLoadMoreListener, CollapseFrameLayout.CollapseListener, MediaInputLayout.InputListener, FeedDetailContract.View {

    /**
     * Created at field initialisation, so it posts to the looper of the thread that builds this
     * delegate; it is used only to schedule resetClickRunnable.
     */
    private Handler mHandler = new Handler();
    /**
     * Clears feedClicked 300 ms after the first tap on the feed header, so a second tap must land
     * inside that window to open the player.
     */
    private Runnable resetClickRunnable = new Runnable() {
        @Override
        public void run() {
            feedClicked=false;
        }
    };

    /**
     * Insets every comment row by spacing on the left and right and by bottomSpacing below, with
     * no top gap; all three comment lists use it with the dp6 and dp18 dimensions.
     */
    public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spacing;
        private int bottomSpacing;

        public SpacingItemDecoration(int spacing, int bottomSpacing) {
            this.spacing = spacing;
            this.bottomSpacing = bottomSpacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = spacing;
            outRect.right = spacing;
            outRect.top = 0;
            outRect.bottom = bottomSpacing;
        }
    }

    private CollapseFrameLayout collapseFrameLayout;
    private NestedScrollView scrollView;
    /**
     * The hot list fills the collapse layout's header slot and also carries the feed header and
     * the "more" footer; recent fills the footer slot and total the lower slot, and only total
     * pages with load-more.
     */
    private RecyclerView hotRecyclerView;
    private RecyclerView recentRecyclerView;
    private RecyclerView totalRecyclerView;
    private MediaInputLayout inputLayout;
    private FeedCommentsAdapter hotCommentAdapter;
    private FeedCommentsAdapter recentCommentAdapter;
    private FeedCommentsAdapter totalCommentAdapter;


    private View headerView;
    private View moreCommentView;
    /**
     * Both holders are created in initHeadAndMore, so bindView, doVote and showFeedPlayerState
     * depend on initViews having run.
     */
    private FeedsAdapter.FeedViewHolder feedViewHolder;
    private CaveViewHolder caveViewHolder;

    /**
     * Holds the single loading animator for the feed play button; startLoadingAnimtor cancels it
     * before replacing it, so two rotations never run on the button.
     */
    private ObjectAnimator feedLoadingAnim;

    /**
     * Set only when a recording hides a visible float player, so that onRecordFinish shows it
     * again only in that case.
     */
    private boolean showFloatLater = false;

    /**
     * Topic name from the last doFeedBrief; a null or empty value yields a blank toolbar title in
     * both the collapsed and expanded states.
     */
    private String title;

    private boolean feedClicked=false;

    /**
     * Builds the header bean with the player state looked up by the feed uid, so a feed that is
     * already playing shows the right icon when bound; a vote value of 1 means voted, and the
     * input bar's vote button is kept in step with the header.
     */
    private void bindView(FeedShipBrief feedShipBrief) {
        FeedSectionBean feedSectionBean = FeedSectionBean.fromFeedShipBrief(feedShipBrief, 1,
                getPresenter().getPlayerState(feedShipBrief.getUid()));
        feedViewHolder.bind(feedSectionBean);
        caveViewHolder.bind(feedShipBrief);
        inputLayout.toggleVote(feedShipBrief.getVote() == 1);
    }

    /**
     * Picks the recycler view by comparing the adapter reference with the three fields, then finds
     * the holder that contains the clicked view; returns null for an unknown adapter or when the
     * holder is not a comment row, such as the header or a footer.
     */
    private FeedCommentsAdapter.CommentViewHolder getViewHolder(FeedCommentsAdapter adapter, View view) {
        RecyclerView.ViewHolder holder = null;
        if (adapter == hotCommentAdapter) {
            holder = hotRecyclerView.findContainingViewHolder(view);
        } else if (adapter == recentCommentAdapter) {
            holder = recentRecyclerView.findContainingViewHolder(view);
        } else if (adapter == totalCommentAdapter) {
            holder = totalRecyclerView.findContainingViewHolder(view);
        }
        if (!(holder instanceof FeedCommentsAdapter.CommentViewHolder)) {
            return null;
        }
        return (FeedCommentsAdapter.CommentViewHolder) holder;
    }

    /***
     * 初始化详情头部和展开更多评论的视图
     */
    private void initHeadAndMore() {
        headerView = getActivity().getLayoutInflater().inflate(R.layout.feed_item_detail_header, null);
        feedViewHolder = new FeedsAdapter.FeedViewHolder(headerView.findViewById(R.id.feed_detail_header_feed));
        caveViewHolder = new CaveViewHolder(headerView.findViewById(R.id.feed_detail_header_cave), 1);
        // Acts as a double tap: the first tap only arms feedClicked and returns, and a tap
        // arriving before resetClickRunnable clears the flag 300 ms later opens the feed player.
        headerView.findViewById(R.id.feed_detail_header_feed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!feedClicked){
                    feedClicked=true;
                    mHandler.postDelayed(resetClickRunnable, 300);
                    return;
                }
                getPresenter().gotoFeedPlayer();
            }
        });
        caveViewHolder.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().gotoCave();
            }
        });
        feedViewHolder.setChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Works out the new vote state from the holder's local values: voted with 5 gives
                // unvoted with 4, and voted with 0 stays at 0 because of the floor. Header and
                // input bar change only when the presenter's voteFeed returns true.
                if (view.getId() == R.id.item_feed_info_vote) {
                    boolean isVote = feedViewHolder.isLocalVote();
                    int voteCount = feedViewHolder.getLocalVoteCount();
                    if (isVote) {
                        voteCount--;
                        if (voteCount < 0) {
                            voteCount = 0;
                        }
                        isVote = false;
                    } else {
                        voteCount++;
                        isVote = true;
                    }
                    boolean success = getPresenter().voteFeed(isVote);
                    if (success) {
                        feedViewHolder.toggleVote(isVote, voteCount);
                        inputLayout.toggleVote(isVote);
                    }
                } else if (view.getId() == R.id.item_feed_audio_button) {
                    PlayerState state = getPresenter().getFeedPlayState();
                    if (state == PlayerState.PLAYING) {
                        getPresenter().pauseFeed();
                    } else {
                        getPresenter().playFeed();
                    }
                }
            }
        });


        // Adding the header to the hot adapter places the feed detail above the hot comments; this
        // needs hotCommentAdapter to exist, which is why initViews calls this method last.
        hotCommentAdapter.addHeaderView(headerView);
        moreCommentView = getActivity().getLayoutInflater().inflate(R.layout.feed_item_detail_more, null);
        // The "more" footer opens the full list; doComments adds it only when the comment count
        // exceeds the collapse threshold.
        moreCommentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseFrameLayout.expand();
            }
        });
    }

    /**
     * Finds the row whose comment is this exact object (reference equality) and refreshes it; a
     * false result tells the caller that the comment is not in the list yet and must be inserted.
     */
    private boolean notifyComment(FeedCommentsAdapter adapter, LocalComment comment) {
        List<FeedCommentsAdapter.MultipleComment> comments = adapter.getData();
        for (int i = 0; i < comments.size(); i++) {
            if (comments.get(i).getComment() == comment) {
                adapter.notifyChanged(i);
                return true;
            }
        }
        return false;
    }

    /**
     * Removes only the first row holding this exact comment object; a comment absent from this
     * adapter leaves it unchanged.
     */
    private void notifyCommentDelete(FeedCommentsAdapter adapter, Comment comment) {
        List<FeedCommentsAdapter.MultipleComment> comments = adapter.getData();
        for (int i = 0; i < comments.size(); i++) {
            FeedCommentsAdapter.MultipleComment multipleComment = comments.get(i);
            if (multipleComment.getComment() == comment) {
                adapter.remove(i);
                return;
            }
        }
    }

    /**
     * Matches on the comment uid by string equality, skips rows whose uid is null, stores the new
     * state in the wrapper so a rebind keeps it, and stops at the first match; a null key does
     * nothing.
     */
    private void notifyCommentPlay(FeedCommentsAdapter adapter, String key, PlayerState state) {
        if (key == null) return;
        List<FeedCommentsAdapter.MultipleComment> comments = adapter.getData();
        for (int i = 0; i < comments.size(); i++) {
            FeedCommentsAdapter.MultipleComment multipleComment = comments.get(i);
            Comment comment = multipleComment.getComment();
            if (comment.getUid() == null || !comment.getUid().equals(key)) {
                continue;
            }
            multipleComment.setPlayerState(state);
            adapter.notifyChanged(i);
            break;
        }
    }

    /**
     * Refreshes the row so it redraws from the comment object, whose vote fields the presenter has
     * already changed, and stops at the first identical match.
     */
    private void notifyCommentVote(FeedCommentsAdapter adapter, Comment comment) {
        List<FeedCommentsAdapter.MultipleComment> comments = adapter.getData();
        for (int i = 0; i < comments.size(); i++) {
            if (comments.get(i).getComment() == comment) {
                adapter.notifyChanged(i);
                break;
            }
        }
    }

    /**
     * The dialog has a single item, so any item click means delete.
     */
    private void showSelfCommentDialog(final Comment comment) {
        BottomDialog bottomDialog = new BottomDialog(getActivity(),
                new String[]{getResources().getString(R.string.delete)});
        bottomDialog.setBottomDialogItemListener(new BottomDialog.BottomDialogItemListener() {
            @Override
            public void itemClick(int position) {
                getPresenter().deleteComment(comment);
            }
        });
        bottomDialog.show();

    }

    /**
     * Single-item dialog; picking it hands the comment to the presenter's reportComment.
     */
    private void showOtherCommentDialog(final Comment comment) {
        BottomDialog bottomDialog = new BottomDialog(getActivity(),
                new String[]{getResources().getString(R.string.report)});
        bottomDialog.setBottomDialogItemListener(new BottomDialog.BottomDialogItemListener() {
            @Override
            public void itemClick(int position) {
                getPresenter().reportComment(comment);
            }
        });
        bottomDialog.show();
    }

    @Override
    public void setRefreshing(boolean refreshing) {

    }

    @Override
    public void doFeedDetailError(String error) {
        showMessage(MsgType.NORMAL, error);
    }

    /**
     * A null brief is ignored; if the topic is missing, title keeps its earlier value rather than
     * being cleared.
     */
    @Override
    public void doFeedBrief(FeedShipBrief feedShipBrief) {
        if (feedShipBrief == null) {
            return;
        }

        if (feedShipBrief.getTopic() != null)
            title = feedShipBrief.getTopic().getName();

        setToolbarTitle(TextUtils.isEmpty(title) ? "" : title);
        bindView(feedShipBrief);

    }

    @Override
    public void doFeedDetail(Feed feed) {
        bindView(feed);
    }

    /**
     * On refresh the comments argument is not used: the lists come from the presenter's hot,
     * recent and total getters, and feedBrief must be non-null. At or below COMMENT_COLLAPSE_COUNT
     * only the recent list is filled, hot and total are cleared, and the footer and right button
     * are hidden. Otherwise all three lists are filled and the toggle button is shown.
     */
    @Override
    public void doComments(FeedBrief feedBrief, List<Comment> comments, boolean refresh, boolean canLoadMore) {
        if (refresh) {
            if (feedBrief.getCommentCount() <= FeedConfig.COMMENT_COLLAPSE_COUNT) {
                recentCommentAdapter.replaceData(wrap(getPresenter().getRecentComments()));
                hotCommentAdapter.setNewData(null);
                hotCommentAdapter.removeFooterView(moreCommentView);
                totalCommentAdapter.setNewData(null);
                showRightButton(false);
            } else {
                hotCommentAdapter.replaceData(wrap(getPresenter().getHotComments()));
                // Checking the footer count keeps repeated refreshes from adding moreCommentView a
                // second time.
                if (hotCommentAdapter.getFooterLayoutCount() == 0) {
                    hotCommentAdapter.addFooterView(moreCommentView);
                }
                recentCommentAdapter.replaceData(wrap(getPresenter().getRecentComments()));
                totalCommentAdapter.replaceData(wrap(getPresenter().getTotalComments()));
                showRightButton(true);
            }
        } else {
            // A non-refresh call is one page of load-more for the total list: the page is
            // appended, and the load-more footer is either reset for the next page or marked as
            // ended.
            totalCommentAdapter.addData(wrap(comments));
            if (canLoadMore) {
                totalCommentAdapter.loadMoreComplete();
            } else {
                totalCommentAdapter.loadMoreEnd();
            }
        }
    }

    /**
     * Attaches the current player state, looked up by the comment's media uid, so a comment that
     * is already playing keeps its state when re-added.
     */
    private FeedCommentsAdapter.MultipleComment wrap(Comment comment) {
        return new FeedCommentsAdapter.MultipleComment(comment,
                getPresenter().getPlayerState(FeedUtil.getMediaUid(comment)));
    }

    private List<FeedCommentsAdapter.MultipleComment> wrap(List<Comment> list) {
        // A null or empty list gives a fresh empty list, so replaceData clears the adapter instead
        // of failing.
        if (list == null || list.size() <= 0) {
            return new ArrayList<>();
        }
        List<FeedCommentsAdapter.MultipleComment> multipleComments = new ArrayList<>(list.size());
        for (Comment comment : list) {
            multipleComments.add(new FeedCommentsAdapter.MultipleComment(comment,
                    getPresenter().getPlayerState(FeedUtil.getMediaUid(comment))));
        }
        return multipleComments;
    }

    @Override
    public void doCommentsError(String error) {
        showMessage(MsgType.NORMAL, error);
        // Marks the pending load-more as failed, which lets the adapter's footer offer a retry of
        // loadComments.
        totalCommentAdapter.loadMoreFail();
    }

    @Override
    public void doVote(int isVote, int count) {
        // The presenter's integer flag is 1 for voted; any other value shows the feed as not
        // voted.
        inputLayout.toggleVote(isVote == 1);
        feedViewHolder.toggleVote(isVote == 1, count);
    }

    @Override
    public void showFeedPlayerState(FeedShipBrief feedShipBrief, PlayerState state) {
        ImageView imageView = feedViewHolder.getView(R.id.item_feed_audio_button);
        // LOADING swaps in the loading drawable and starts a rotation, PLAYING shows pause, and
        // every terminal or idle state shows play; both of those stop the animator first so the
        // icon is not left spinning.
        switch (state) {
            case PLAYING:
                stopLoadingAnimtor(imageView);
                imageView.setImageResource(R.drawable.feed_item_pause);
                break;
            case LOADING:
                imageView.setImageResource(R.drawable.feed_item_player_loading);
                startLoadingAnimtor(imageView);
                break;
            case NONE:
            case PAUSE:
            case STOP:
            case ERROR:
            case COMPLETED:
                stopLoadingAnimtor(imageView);
                imageView.setImageResource(R.drawable.feed_item_play);
                break;
            default:
                break;
        }

        AudioWaveView waveView = feedViewHolder.getView(R.id.item_feed_audio_wave);
        // The waveform under the button is updated after the icon, from the same state and feed.
        FeedUtil.showPlayerWave(waveView, feedShipBrief, state);
    }

    @Override
    public void doVoteComment(Comment comment) {
        // A comment can appear in the hot list and in the recent or total list at once, so each
        // adapter is refreshed.
        notifyCommentVote(hotCommentAdapter, comment);
        notifyCommentVote(recentCommentAdapter, comment);
        notifyCommentVote(totalCommentAdapter, comment);
    }

    @Override
    public void doDeleteComment(Comment comment) {
        // Deletion is applied to all three lists, since the same comment object can be shown in
        // more than one.
        notifyCommentDelete(hotCommentAdapter, comment);
        notifyCommentDelete(recentCommentAdapter, comment);
        notifyCommentDelete(totalCommentAdapter, comment);
    }

    private void startLoadingAnimtor(ImageView view) {
        if (feedLoadingAnim != null) {
            feedLoadingAnim.cancel();
        }
        feedLoadingAnim = AnimationUtil.createLoadingAnimation(view);
        feedLoadingAnim.start();
    }

    private void stopLoadingAnimtor(ImageView view) {
        AnimationUtil.cancelLoadingAnimtor(view, feedLoadingAnim);
    }

    /**
     * Play state is broadcast to every list, because the playing comment may be visible in several
     * of them.
     */
    @Override
    public void showCommentPlayerState(String uid, PlayerState state) {
        notifyCommentPlay(hotCommentAdapter, uid, state);
        notifyCommentPlay(recentCommentAdapter, uid, state);
        notifyCommentPlay(totalCommentAdapter, uid, state);
    }

    @Override
    public void showCommentReports(final Comment comment, ReportOptions options) {
        // Labels are copied in option order, so the dialog position clicked indexes straight back
        // into reportOptions.
        final List<ReportOption> reportOptions = options.getOptions();
        String[] items = new String[reportOptions.size()];
        for (int i = 0; i < reportOptions.size(); i++) {
            items[i] = reportOptions.get(i).getLabel();
        }

        BottomDialog bottomDialog = new BottomDialog(getActivity(), items);
        bottomDialog.setBottomDialogItemListener(new BottomDialog.BottomDialogItemListener() {
            @Override
            public void itemClick(int position) {
                getPresenter().reportComment(comment, reportOptions.get(position));
            }
        });
        bottomDialog.show();
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);

        // The screen starts collapsed, with a transparent app bar and an empty right button until
        // onCollapse sets its background.
        setAppBarBackgroundAlpha(0);
        setRightButtonTitle("");
        collapseFrameLayout = view.findViewById(R.id.feed_detail_collapse);
        scrollView = view.findViewById(R.id.collapse_frame_layout_upper);
        hotRecyclerView = view.findViewById(R.id.collapse_frame_layout_header);
        recentRecyclerView = view.findViewById(R.id.collapse_frame_layout_footer);
        totalRecyclerView = view.findViewById(R.id.collapse_frame_layout_lower);

        LinearLayoutManager hotManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        hotRecyclerView.setLayoutManager(hotManager);
        // With no item animator, notifyChanged redraws a row at once, without a change animation
        // on every play-state or vote update.
        hotRecyclerView.setItemAnimator(null);
        hotRecyclerView.addItemDecoration(new SpacingItemDecoration(
                getResources().getDimensionPixelSize(R.dimen.dp6),
                getResources().getDimensionPixelSize(R.dimen.dp18)));
        hotCommentAdapter = new FeedCommentsAdapter(null);
        // Hot and recent lists never page: preload is 0 and load-more is disabled, so only the
        // total list requests more data.
        hotCommentAdapter.setPreLoadNumber(0);
        hotCommentAdapter.closeLoadAnimation();
        hotCommentAdapter.bindToRecyclerView(hotRecyclerView);
        hotCommentAdapter.setEnableLoadMore(false);
        hotCommentAdapter.setOnItemClickListener(this);
        hotCommentAdapter.setOnItemChildClickListener(this);
        hotCommentAdapter.setOnItemChildLongClickListener(this);

        LinearLayoutManager recentManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, true);
        recentRecyclerView.setLayoutManager(recentManager);
        recentRecyclerView.setItemAnimator(null);
        recentRecyclerView.addItemDecoration(new SpacingItemDecoration(
                getResources().getDimensionPixelSize(R.dimen.dp6),
                getResources().getDimensionPixelSize(R.dimen.dp18)));
        recentCommentAdapter = new FeedCommentsAdapter(null);
        recentCommentAdapter.setPreLoadNumber(0);
        recentCommentAdapter.closeLoadAnimation();
        recentCommentAdapter.bindToRecyclerView(recentRecyclerView);
        recentCommentAdapter.setEnableLoadMore(false);
        recentCommentAdapter.setOnItemClickListener(this);
        recentCommentAdapter.setOnItemChildClickListener(this);
        recentCommentAdapter.setOnItemChildLongClickListener(this);

        LinearLayoutManager totalManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, true);
        totalRecyclerView.setLayoutManager(totalManager);
        totalRecyclerView.setItemAnimator(null);
        totalRecyclerView.addItemDecoration(new SpacingItemDecoration(
                getResources().getDimensionPixelSize(R.dimen.dp6),
                getResources().getDimensionPixelSize(R.dimen.dp18)));
        totalCommentAdapter = new FeedCommentsAdapter(null);
        // A preload number of 2 requests the next page when the list is scrolled within two items
        // of its end.
        totalCommentAdapter.setPreLoadNumber(2);
        totalCommentAdapter.closeLoadAnimation();
        totalCommentAdapter.bindToRecyclerView(totalRecyclerView);
        totalCommentAdapter.setOnItemClickListener(this);
        totalCommentAdapter.setOnItemChildClickListener(this);
        totalCommentAdapter.setOnItemChildLongClickListener(this);
        // Scrolling the total list near its end calls onLoadMoreRequested, which asks the
        // presenter for the next page, and that page returns through doComments with refresh
        // false.
        totalCommentAdapter.setOnLoadMoreListener(this, totalRecyclerView);

        collapseFrameLayout.setCollapseListener(this);
        // Applies the collapsed toolbar state right after the listener is set, since the layout
        // starts collapsed and no callback has fired yet.
        onCollapse();
        setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's right button toggles between the collapsed preview and the
                // expanded full list.
                if (collapseFrameLayout.isCollapse()) {
                    collapseFrameLayout.expand();
                } else {
                    collapseFrameLayout.collapse();
                }
            }
        });
        // inputLayout has to be assigned before initHeadAndMore, because the header's vote
        // listener and bindView both update it.
        inputLayout = findViewById(R.id.feed_detail_input);
        inputLayout.showVoice();
        inputLayout.setMaxDuration(FeedConfig.COMMENT_RECORD_MAX_DURATION);
        inputLayout.setListener(this);

        initHeadAndMore();
    }


    @Override
    public boolean onSendText(String text) {
        // Focus is dropped only on success; the return value tells the input layout whether the
        // send went through.
        boolean sendSuccess = getPresenter().postTextComment(text);
        if (sendSuccess) {
            inputLayout.clearTextFocus();
        }
        return sendSuccess;
    }

    @Override
    public boolean onSendAudio(String path, long duration) {
        AppLog.d("logrec", "send audio:" + path);
        // Always reports success to the input layout, whatever the presenter does with the
        // recording.
        getPresenter().postAudioComment(path, duration);
        return true;
    }

    @Override
    public boolean onVoteClick(boolean isClickVote) {
        // Adjusts the count the same way as the header vote: unvoting at 0 stays at 0, and voting
        // at 3 gives 4. The header is updated only after voteFeed returns true.
        boolean success = getPresenter().voteFeed(isClickVote);
        if (success) {
            int count = feedViewHolder.getLocalVoteCount();
            if (isClickVote) {
                count++;
            } else {
                count--;
                if (count < 0) {
                    count = 0;
                }
            }

            feedViewHolder.toggleVote(isClickVote, count);
        }
        return success;
    }

    @Override
    public void onRecordStart() {
        AppLog.d("logplay", "record start");
        // Before recording, media playback is paused, a visible float player is hidden and
        // remembered, and the view scrolls to where new comments appear: the scroll view's bottom
        // when collapsed, or position 0 of the reversed total list when expanded.
        getPresenter().pauseMedia();
        if (isShowFloat()) {
            showFloatLater = true;
            hideFloat();
        }
        if (collapseFrameLayout.isCollapse()) {
            scrollView.fullScroll(View.FOCUS_DOWN);
        } else {
            totalRecyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void onRecordFinish() {
        // Restores the float player only if onRecordStart hid it.
        if (showFloatLater) {
            showFloatLater = false;
            showFloat();
        }
    }

    @Override
    public void scrollToComment() {
        AppLog.d("logscroll", "scrollToComment");
        // Only the collapsed layout is scrolled. The 50 ms delay gives the header time to be laid
        // out, and the target leaves the header's bottom just under the toolbar: a 900 px header
        // under a 150 px toolbar scrolls to y = 750.
        if (collapseFrameLayout.isCollapse()) {
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, headerView.getHeight() - getToolbar().getHeight());
                }
            }, 50);
        }
    }

    @Override
    public boolean enableSwipeBack() {
        return true;
    }


    @Override
    public int getToolBarLayoutId() {
        return R.layout.feed_toolbar_detail;
    }

    @Override
    public int getLayoutId() {
        return R.layout.feed_activity_detail;
    }

    @Override
    public void onExpand() {
        // Expanded state: opaque app bar and title, with the title formatted through comment_title
        // around the topic name, or blank if there is none.
        setToolbarTitle(TextUtils.isEmpty(title) ? "" : getResources().getString(R.string.comment_title, title));
        setRightButtonBackground(R.drawable.feed_toolbar_comment_back);
        setAppBarBackgroundAlpha(255);
        setTitleAlpha(255);
        setRightBackgroundAlpha(255);

    }

    @Override
    public void onCollapse() {
        // Collapsed state restores the plain topic title and makes the app bar, title and right
        // button fully transparent.
        setToolbarTitle(TextUtils.isEmpty(title) ? "" : title);
        setRightButtonBackground(R.drawable.feed_toolbar_comment_more);
        setAppBarBackgroundAlpha(0);
        setTitleAlpha(0);
        setRightBackgroundAlpha(0);
    }

    @Override
    public void onScroll(float dy) {
        // Alpha rises linearly with the scroll distance over 30 dp. On a screen where 30 dp is 90
        // px, dy = 45 or dy = -45 gives 127, and any |dy| of 90 or more gives 255.
        float AlphaPx = ScreenUtils.dip2px(getActivity(), 30);
        int alpha = 255;
        if (Math.abs(dy) < AlphaPx) {
            alpha = (int) (Math.abs(dy) / AlphaPx * 255.0f);
        }
        // While expanded, the title and back-style button are set again on each scroll, so the
        // expanded look holds as alpha changes.
        if (!collapseFrameLayout.isCollapse()) {
            setToolbarTitle(TextUtils.isEmpty(title) ? "" : getResources().getString(R.string.comment_title, title));
            setRightButtonBackground(R.drawable.feed_toolbar_comment_back);
        }
        setAppBarBackgroundAlpha(alpha);
        setTitleAlpha(alpha);
        setRightBackgroundAlpha(alpha);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
    }

    @Override
    public boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
        FeedCommentsAdapter feedCommentsAdapter = (FeedCommentsAdapter) adapter;
        // A long press on a comment's text or audio opens a delete dialog when the comment's user
        // uid equals NetworkParams.getUserId(), and a report dialog otherwise; the long click is
        // always consumed.
        if (view.getId() == R.id.comment_text || view.getId() == R.id.comment_audio) {
            Comment comment = feedCommentsAdapter.getItem(position).getComment();
            if (comment.getUser().getUid().equals(NetworkParams.getUserId())) {
                showSelfCommentDialog(comment);
            } else {
                showOtherCommentDialog(comment);
            }
        }
        return true;
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Rapid repeat taps on the same view are dropped before any branch runs.
        if (DebouncedClickUtil.isFastClick(view)) {
            return;
        }
        final FeedCommentsAdapter feedCommentsAdapter = (FeedCommentsAdapter) adapter;
        if (view.getId() == R.id.comment_status) {
            Comment comment = feedCommentsAdapter.getItem(position).getComment();
            // Only locally created comments can be re-posted from their status view; server
            // comments ignore the tap.
            if (comment instanceof LocalComment) {
                getPresenter().rePostComment((LocalComment) comment);
            }
        } else if (view.getId() == R.id.comment_like) {
            FeedCommentsAdapter.CommentViewHolder viewHolder = getViewHolder(feedCommentsAdapter, view);
            if (viewHolder == null) {
                return;
            }
            View countView = viewHolder.getView(R.id.comment_like_count);
            if (countView == null) {
                return;
            }
            // The like view's tag holds 1 when voted, and the count view's tag holds the current
            // count as an Integer. The pair is flipped, so voted with 7 becomes unvoted with 6,
            // and the row changes only if voteComment returns true.
            boolean isVote = (int) view.getTag() == 1;
            int voteCount = (int) countView.getTag();
            if (isVote) {
                voteCount--;
                isVote = false;
            } else {
                voteCount++;
                isVote = true;
            }

            Comment comment = feedCommentsAdapter.getItem(position).getComment();
            boolean success = getPresenter().voteComment(comment, isVote);
            if (success) {
                viewHolder.toggleVote(isVote ? 1 : 0, voteCount);
            }
        } else if (view.getId() == R.id.comment_audio) {
            Comment comment = feedCommentsAdapter.getItem(position).getComment();
            if (comment.getAudio() == null) {
                return;
            }
            PlayerState state = getPresenter().getCommentPlayState(comment);
            if (state == PlayerState.PLAYING) {
                getPresenter().pauseComment(comment);
            } else {
                boolean isCollapse = collapseFrameLayout.isCollapse();
                // The second argument tells the presenter which layout state the play started
                // from: 0 when collapsed, 1 when expanded.
                getPresenter().playComment(comment, isCollapse ? 0 : 1);
            }
        }
    }

    @Override
    public void onRefresh() {
        // Pull to refresh reloads the whole detail, which comes back through doFeedBrief or
        // doFeedDetail and doComments with refresh true.
        getPresenter().refreshFeedDetail();
    }

    @Override
    public void onLoadMoreRequested() {
        getPresenter().loadComments();
    }

    @Override
    public void onLocalCommentPublish(LocalComment localComment) {
        // A re-posted local comment is already in the list and is only refreshed; a new one is
        // inserted at index 0, which is the bottom of the reversed list. When collapsed, the
        // scroll view is moved to the bottom 50 ms later, after the insertion has been laid out.
        if (!notifyComment(recentCommentAdapter, localComment)) {
            recentCommentAdapter.addData(0, wrap(localComment));
            if (collapseFrameLayout.isCollapse()) {
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(View.FOCUS_DOWN);
                    }
                }, 50);
            }
        }
        // The same insert-or-refresh rule applies to the total list, which is scrolled to the new
        // comment only while expanded, because only then is that list visible.
        if (!notifyComment(totalCommentAdapter, localComment)) {
            totalCommentAdapter.addData(0, wrap(localComment));
            if (!collapseFrameLayout.isCollapse()) {
                totalRecyclerView.scrollToPosition(0);
            }
        }
    }

    @Override
    public void onLocalCommentFinish(LocalComment localComment) {
        // On finish or error the local comment object is updated in place, so refreshing its row
        // in the recent and total lists is enough; it was never inserted into the hot list.
        notifyComment(recentCommentAdapter, localComment);
        notifyComment(totalCommentAdapter, localComment);
    }

    @Override
    public void onLocalCommentError(LocalComment localComment) {
        notifyComment(recentCommentAdapter, localComment);
        notifyComment(totalCommentAdapter, localComment);
    }

    @Override
    public BaseFloatPlayerView.FloatPlayer getFloatPlayer() {
        // Resolves the float player through the ARouter path and casts the result, so that route
        // has to yield a FloatPlayer.
        return (FloatPlayer) ARouter.getInstance().build("/feed/model/play").navigation();
    }

    @Override
    public int getFloatMarginBottom() {
        // Converts 66 dp to pixels for the float player's bottom margin.
        return (int) ScreenUtils.dip2px(getActivity(), 66);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 文字输入模式下点击输入框外部时收起输入焦点
            if (inputLayout != null && inputLayout.getMode() == 1) {
                // Builds the input bar's bounds in screen coordinates, so they can be tested
                // against the raw touch point.
                final Rect outRect = new Rect();
                int[] location = new int[2];
                inputLayout.getLocationOnScreen(location);
                outRect.left = location[0];
                outRect.top = location[1];
                outRect.right = outRect.left + inputLayout.getWidth();
                outRect.bottom = outRect.top + inputLayout.getHeight();
                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    // A touch that lands outside the bar and actually clears focus is consumed, so
                    // the tap only dismisses the keyboard and does not reach the view underneath.
                    if (inputLayout.clearTextFocus()) {
                        return true;
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
