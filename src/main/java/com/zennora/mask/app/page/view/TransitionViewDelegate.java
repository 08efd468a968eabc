/*
 * Supplies the activity_transition layout for the transition screen and keeps the base view's
 * setup unchanged, with no calls of its own for the presenter.
 */
package com.zennora.mask.app.page.view;

import android.view.View;

import com.zennora.mask.app.R;
import com.zennora.mask.app.page.contract.TransitionContract;
import com.zennora.mask.comm.mvp.view.BaseView;

public class TransitionViewDelegate extends BaseView<TransitionContract.Presenter> implements TransitionContract.View{

    @Override
    public int getLayoutId() {
        return R.layout.activity_transition;
    }

    @Override
    public void initViews(android.view.View rootView) {
        super.initViews(rootView);
    }
}
