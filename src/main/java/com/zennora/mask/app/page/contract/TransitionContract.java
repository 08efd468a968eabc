/*
 * Declares a view and presenter pair that adds no calls beyond the shared delegate interfaces.
 */
package com.zennora.mask.app.page.contract;

import com.zennora.mask.comm.mvp.contract.IPresenterDelegate;
import com.zennora.mask.comm.mvp.contract.IViewDelegate;

public interface TransitionContract{

    interface View extends IViewDelegate<Presenter> {

    }

    interface Presenter extends IPresenterDelegate<View> {

    }
}
