/*
 * Lets the user pick a cave from a paged list and returns it to the caller. The list is requested
 * as soon as the activity is created, and paging follows the offset returned by the server, as in
 * the cave list fragment. Choosing a cave sets RESULT_OK with the cave in the extra named cave and
 * closes the screen.
 */
package com.zennora.mask.feed.page;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zennora.mask.comm.bean.BasePageBean;
import com.zennora.mask.comm.bean.TopicBrief;
import com.zennora.mask.comm.mvp.EmptyRequestCallBack;
import com.zennora.mask.comm.mvp.presenter.BaseActivity;
import com.zennora.mask.comm.util.RxUtils;
import com.zennora.mask.feed.model.ITopicModel;
import com.zennora.mask.feed.page.contract.CaveSelectContract;
import com.zennora.mask.feed.page.view.CaveSelectViewDelegate;

@Route(path = "/cave/select")
public class CaveSelectActivity extends BaseActivity<CaveSelectContract.View> implements CaveSelectContract.Presenter {

    private final int PAGE_LIMIT = 20;

    private int mOffset = 0;

    private ITopicModel topicModel;

    public CaveSelectActivity() {
        // Resolved through ARouter at construction, so requestCaves can use it from onCreate.
        topicModel = com.alibaba.android.arouter.launcher.ARouter.getInstance().navigation(ITopicModel.class);
    }

    @Override
    public String getPageKey() {
        return "cave_select";
    }

    @Override
    protected CaveSelectContract.View createView() {
        return new CaveSelectViewDelegate();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike the lazily loaded fragments, loading starts as soon as the activity is created.
        refreshCaves();
    }

    @Override
    public void loadMoreCaves() {
        requestCaves(false);
    }

    private void requestCaves(boolean refresh) {

        if (refresh) {
            mOffset = 0;
        }

        register(RxUtils.defaultCallback(topicModel.requestTopics(mOffset, PAGE_LIMIT), new EmptyRequestCallBack<BasePageBean<TopicBrief>>() {

            @Override
            public void onRequestStart(io.reactivex.disposables.Disposable disposable) {
                // Here the spinner is shown for load-more requests too, not only for refreshes,
                // and onFinish hides it.
                getViewDelegate().setRefreshing(true);
            }

            @Override
            public void onResponse(BasePageBean<TopicBrief> bean) {
                // Stores the next offset from the server; a later loadMoreCaves sends it together
                // with PAGE_LIMIT 20.
                mOffset = bean.getOffset();
                getViewDelegate().doCaves(bean);
            }

            @Override
            public void onRequestError(String message) {
                getViewDelegate().doCavesError(message);
            }

            @Override
            public void onFinish() {
                getViewDelegate().setRefreshing(false);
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
        // Opens the cave's detail from the picker, using this activity as the navigation context.
        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/cave/detail").withParcelable("cave", cave).navigation(this);
    }

    @Override
    public void selectCave(TopicBrief cave) {
        Intent i = new Intent();
        // The cast selects putExtra's Parcelable overload, so the caller can read the cave back
        // with getParcelableExtra under the key cave.
        i.putExtra("cave", (android.os.Parcelable) cave);
        setResult(Activity.RESULT_OK, i);
        finish();
    }
}
