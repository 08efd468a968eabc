/*
 * Lazily loads a paged list of caves from ITopicModel and opens a cave's detail screen when one is
 * chosen. A refresh resets the offset to zero, load-more reuses the offset from the last response,
 * and each whole page bean is passed to the view delegate.
 */
package com.zennora.mask.feed.page;

import com.zennora.mask.comm.bean.BasePageBean;
import com.zennora.mask.comm.bean.TopicBrief;
import com.zennora.mask.comm.mvp.EmptyRequestCallBack;
import com.zennora.mask.comm.mvp.presenter.BaseLazyLoadFragment;
import com.zennora.mask.comm.util.RxUtils;
import com.zennora.mask.feed.model.ITopicModel;
import com.zennora.mask.feed.page.contract.CavesContract;
import com.zennora.mask.feed.page.view.CavesViewDelegate;

public class CaveListFragment extends BaseLazyLoadFragment<CavesContract.View> implements CavesContract.Presenter {

    private final int PAGE_LIMIT = 20;

    private int mOffset = 0;

    private ITopicModel topicModel;

    public CaveListFragment() {
        // The topic model is looked up through ARouter's service navigation when the fragment is
        // constructed, so it is ready before load runs.
        topicModel = com.alibaba.android.arouter.launcher.ARouter.getInstance().navigation(ITopicModel.class);
    }

    public static CaveListFragment create() {
        return new CaveListFragment();
    }

    @Override
    protected CavesContract.View createView() {
        return new CavesViewDelegate();
    }

    @Override
    public void loadMoreCaves() {
        requestCaves(false);
    }

    @Override
    public void load() {
        refreshCaves();
    }

    private void requestCaves(boolean refresh) {

        if (refresh) {
            // Only a refresh rewinds to the first page; load-more keeps the stored offset, for
            // example 20 after a first page whose response offset was 20.
            mOffset = 0;
        }

        register(RxUtils.defaultCallback(topicModel.requestTopics(mOffset, PAGE_LIMIT), new EmptyRequestCallBack<BasePageBean<TopicBrief>>() {

            @Override
            public void onRequestStart(io.reactivex.disposables.Disposable disposable) {

            }

            @Override
            public void onResponse(BasePageBean<TopicBrief> bean) {
                mOffset = bean.getOffset();
                // The view gets the whole bean, with its offset and paging fields, rather than an
                // item list and a clear flag.
                getViewDelegate().doCaves(bean);
            }

            @Override
            public void onRequestError(String message) {
                getViewDelegate().doCavesError(message);
            }

            @Override
            public void onFinish() {

            }
        }));
    }

    @Override
    public void onRequestError(String code, String msg) {
        super.onRequestError(code, msg);
    }

    @Override
    public void refreshCaves() {
        requestCaves(true);
    }

    @Override
    public void gotoCaveDetail(TopicBrief cave) {
        // Sends the cave as the parcelable extra named cave, which CaveDetailActivity reads back
        // on injection.
        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/cave/detail").withParcelable("cave", cave).navigation(getActivity());
    }

    @Override
    public String getPageKey() {
        return "caves";
    }

}
