/*
 * Pairs a view that declares no calls with a presenter whose one call takes an Intent to act on.
 */
package com.zennora.mask.app.page.contract;

import android.content.Intent;

import com.zennora.mask.comm.mvp.contract.IPresenterDelegate;
import com.zennora.mask.comm.mvp.contract.IViewDelegate;

public interface CommInvokerContract{

    interface View extends IViewDelegate<Presenter> {

    }

    interface Presenter extends IPresenterDelegate<View> {

        void invoker(Intent intent);
    }
}
