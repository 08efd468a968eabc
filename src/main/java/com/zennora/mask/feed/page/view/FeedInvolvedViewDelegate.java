/*
 * Specialises the feed list for feeds the user took part in, mixing locally created posts that are
 * still being published with server results. On refresh, local feeds from the presenter are placed
 * ahead of the fetched items. Later presenter callbacks about a local feed find its row by object
 * identity and rebuild it, or insert it at the top when it is newly published. The empty view
 * depends on whether a token exists, and a tap on a local row's error status asks the presenter to
 * post that feed again.
 */
package com.zennora.mask.feed.page.view;

import android.view.LayoutInflater;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zennora.mask.comm.bean.FeedShipBrief;
import com.zennora.mask.comm.bean.LocalFeedBrief;
import com.zennora.mask.comm.network.NetworkParams;
import com.zennora.mask.feed.R;
import com.zennora.mask.feed.bean.FeedSectionBean;
import com.zennora.mask.feed.page.contract.FeedsInvolvedContract;

import java.util.ArrayList;
import java.util.List;

public class FeedInvolvedViewDelegate extends FeedListViewDelegate<FeedsInvolvedContract.Presenter> implements FeedsInvolvedContract.View {
    @Override
    protected List<FeedSectionBean> convertFeeds(boolean refreshing, List<FeedShipBrief> items) {
        // Only a refresh prepends local feeds; load-more pages contain server items alone. Local
        // feeds go in at index 0 of the incoming list itself, so 2 local and 10 fetched items give
        // the rows local, local, then the 10 fetched ones.
        if (refreshing) {
            List<LocalFeedBrief> localFeeds = getPresenter().getLocalFeeds();
            if (items == null) {
                items = new ArrayList<>();
            }
            if (localFeeds != null && localFeeds.size() > 0) {
                items.addAll(0, localFeeds);
            }
            return wrapFeeds(items);
        } else {
            items = items == null ? new ArrayList<FeedShipBrief>() : items;
            return wrapFeeds(items);
        }
    }

    @Override
    public void initEmptyView() {
        if (null != recyclerView) {
            // Unlike the base version, a fresh empty view is inflated on every call, so the
            // logged-in or logged-out variant follows the current token each time the list is
            // checked.
            View empty = LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.comm_blank, null);
            feedAdapter.setEmptyView(empty);
            if (NetworkParams.getToken() == null) {
                empty.findViewById(R.id.messages_logout_layout).setVisibility(View.VISIBLE);
                empty.findViewById(R.id.messages_black_layout).setVisibility(View.GONE);
            } else {
                empty.findViewById(R.id.messages_logout_layout).setVisibility(View.GONE);
                empty.findViewById(R.id.messages_black_layout).setVisibility(View.VISIBLE);
            }

            empty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getPresenter().refreshFeeds(false);
                }
            });
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemChildClick(adapter, view, position);
        FeedSectionBean feedSectionBean = feedAdapter.getItem(position);
        if (feedSectionBean == null) {
            return;
        }
        if (view.getId() == R.id.item_feed_status_error) {
            if (feedSectionBean.t instanceof LocalFeedBrief) {
                getPresenter().postLocalFeed((LocalFeedBrief) feedSectionBean.t);
            }
        }
    }

    /**
     * Matches by reference rather than equals, so only the exact LocalFeedBrief instance held in
     * the list is found. The matching row is rebuilt with the current player state, and the return
     * value tells whether any row matched.
     */
    private boolean notifyFeedChanged(LocalFeedBrief localFeedBrief) {
        List<FeedSectionBean> feedSectionBeans = feedAdapter.getData();
        for (int i = 0; i < feedSectionBeans.size(); i++) {
            FeedShipBrief feedShipBrief = feedSectionBeans.get(i).t;
            if (feedShipBrief == localFeedBrief) {
                feedAdapter.setData(i, FeedSectionBean.fromFeedShipBrief(feedShipBrief, getPresenter().getContainer(), getPresenter().getPlayerState(feedShipBrief)));
                return true;
            }
        }
        return false;
    }

    @Override
    public void onLocalFeedError(LocalFeedBrief localFeedBrief) {
        notifyFeedChanged(localFeedBrief);
    }

    @Override
    public void onLocalFeedFinished(LocalFeedBrief localFeedBrief) {
        notifyFeedChanged(localFeedBrief);
    }

    @Override
    public void onLocalFeedPublish(LocalFeedBrief localFeedBrief) {
        // A feed already in the list is refreshed in place; otherwise it is added as the first row
        // and the list scrolls up to show it.
        if (notifyFeedChanged(localFeedBrief)) {
            return;
        }
        feedAdapter.addData(0, FeedSectionBean.fromFeedShipBrief(localFeedBrief, getPresenter().getContainer(), getPresenter().getPlayerState(localFeedBrief)));
        recyclerView.scrollToPosition(0);
    }

    @Override
    public void onLogout() {
        feedAdapter.setNewData(null);
        checkNoData();
    }
}
