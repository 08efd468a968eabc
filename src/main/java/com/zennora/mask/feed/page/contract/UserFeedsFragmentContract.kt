/*
 * Declares a view and presenter pair, bound to each other through the base delegate interfaces,
 * that add no calls.
 */
package com.zennora.mask.feed.page.contract

import com.zennora.mask.comm.mvp.contract.IPresenterDelegate
import com.zennora.mask.comm.mvp.contract.IViewDelegate

interface UserFeedsFragmentContract{

    interface View: IViewDelegate<Presenter>{
    }

    interface Presenter: IPresenterDelegate<View>{
    }
}
