/*
 * Hosts the discover pages and the entry points for publishing. A PublishFeed bus event makes the
 * view show page 1. Each page that is shown is broadcast as a DiscoverTab event carrying its
 * position, and the publish actions open their screens with no cave.
 */
package com.zennora.mask.feed.page;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.zennora.mask.comm.busbean.PublishFeed;
import com.zennora.mask.comm.mvp.presenter.BaseActivity;
import com.zennora.mask.comm.mvp.presenter.BaseFragment;
import com.zennora.mask.comm.rxbus.RxBus;
import com.zennora.mask.comm.util.RouterUtil;
import com.zennora.mask.feed.busbean.DiscoverTab;
import com.zennora.mask.feed.page.contract.DiscoverContract;
import com.zennora.mask.feed.page.view.DiscoverViewDelegate;

import io.reactivex.functions.Consumer;

public class DiscoverFragment extends BaseFragment<DiscoverContract.View> implements DiscoverContract.Presenter {

    public static DiscoverFragment create() {
        DiscoverFragment fragment = new DiscoverFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected DiscoverContract.View createView() {
        return new DiscoverViewDelegate();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any PublishFeed event switches the view to page index 1, whatever the event contains.
        register(RxBus.getDefault().register(PublishFeed.class, new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                getViewDelegate().showPage(1);
            }
        }));
    }

    @Override
    public void onPageShow(int position) {
        RxBus.getDefault().post(new DiscoverTab(position));
    }

    @Override
    public void gotoPublishAudio() {
        // The host activity must be a BaseActivity, or this cast throws ClassCastException; null
        // is passed because no cave is selected on this screen.
        RouterUtil.gotoPublishAudio((BaseActivity) getActivity(), null);
    }

    @Override
    public void gotoPublishGraphic() {
        RouterUtil.gotoPublishGraphic((BaseActivity) getActivity(), null);
    }
}
