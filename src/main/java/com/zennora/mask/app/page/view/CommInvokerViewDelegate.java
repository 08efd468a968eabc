/*
 * Supplies the activity_invoker layout for the invoker screen and keeps the base view's setup
 * unchanged, with no calls of its own for the presenter.
 */
package com.zennora.mask.app.page.view;

import android.view.View;

import com.zennora.mask.app.R;
import com.zennora.mask.app.page.contract.CommInvokerContract;
import com.zennora.mask.comm.mvp.view.BaseView;

public class CommInvokerViewDelegate extends BaseView<CommInvokerContract.Presenter> implements CommInvokerContract.View{

    @Override
    public int getLayoutId() {
        return R.layout.activity_invoker;
    }

    @Override
    public void initViews(android.view.View rootView) {
        super.initViews(rootView);
    }
}
