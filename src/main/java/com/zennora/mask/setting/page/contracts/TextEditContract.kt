/*
 * Text editor pair. The view hands the edited text, possibly null, to setContent, which returns it
 * as the result.
 */
package com.zennora.mask.setting.page.contracts

import com.zennora.mask.comm.mvp.contract.IPresenterDelegate
import com.zennora.mask.comm.mvp.contract.IViewDelegate

interface TextEditContract {
    interface View : IViewDelegate<Presenter>

    interface Presenter : IPresenterDelegate<View> {
        fun setContent(content: String?)
    }
}
