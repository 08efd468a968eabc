/*
 * Feedback view and presenter pair. The view calls openWeiXin on the presenter to launch the
 * external app.
 */
package com.zennora.mask.setting.page.contracts

import com.zennora.mask.comm.mvp.contract.IPresenterDelegate
import com.zennora.mask.comm.mvp.contract.IViewDelegate

interface FeedBackContract {
    interface View : IViewDelegate<Presenter>

    interface Presenter : IPresenterDelegate<View> {
        fun openWeiXin()
    }
}
