/*
 * Shows the feed list of one cave, built on AbstractFeedListFragment. The tab type from the
 * arguments selects top feeds for HOT and new feeds for any other type. Every request is held back
 * until loadCave supplies the cave's uid.
 */
package com.zennora.mask.feed.page;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zennora.mask.comm.bean.BasePageBean;
import com.zennora.mask.comm.bean.FeedShipBrief;
import com.zennora.mask.comm.bean.TopicBrief;
import com.zennora.mask.feed.model.ITopicModel;
import com.zennora.mask.feed.page.view.CaveDetailViewDelegate;

import io.reactivex.Observable;

public class FeedCaveFragment extends AbstractFeedListFragment {

    private ITopicModel topicModel;

    private String caveId;

    protected static final String TYPE = "type";

    private CaveDetailViewDelegate.TabType type = CaveDetailViewDelegate.TabType.HOT;

    public FeedCaveFragment() {
        topicModel = com.alibaba.android.arouter.launcher.ARouter.getInstance().navigation(ITopicModel.class);
    }

    public static FeedCaveFragment create(CaveDetailViewDelegate.TabType type) {
        FeedCaveFragment fragment = new FeedCaveFragment();
        Bundle args = new Bundle();
        args.putSerializable(TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean canRequest(boolean force) {
        // Ignores force; with no caveId yet, the base class stops the spinner and runs the empty
        // check instead of requesting.
        return !TextUtils.isEmpty(caveId);
    }

    @Override
    protected Observable<BasePageBean<FeedShipBrief>> getFeeds(int offset, int limit) {
        if (type == CaveDetailViewDelegate.TabType.HOT) {
            return topicModel.requestTopicTopFeeds(caveId, offset, limit);
        } else {
            return topicModel.requestTopicNewFeeds(caveId, offset, limit);
        }
    }

    @Override
    public int getContainer() {
        return 4;
    }

    @Override
    public String getPageKey() {
        return "feeds_cave";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // If the arguments lack TYPE this yields null, and getFeeds then takes the new-feeds
            // branch; create always stores a type.
            type = (CaveDetailViewDelegate.TabType) getArguments().getSerializable(TYPE);
        }
    }

    public void loadCave(TopicBrief cave) {
        // cave must be non-null; an unchanged uid returns early, so choosing the same cave again
        // does not reload it.
        if (cave.getUid().equals(caveId)) {
            return;
        }

        caveId = cave.getUid();
        // Reloads at once only when hasLoad() is true; otherwise the uid is kept for the next
        // load().
        if (hasLoad()) {
            load();
        }
    }
}
