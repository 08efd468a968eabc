/*
 * Gender picker pair. The view hands the chosen Int code to setGender, which returns it to the
 * caller.
 */
package com.zennora.mask.setting.page.contracts

import com.zennora.mask.comm.mvp.contract.IPresenterDelegate
import com.zennora.mask.comm.mvp.contract.IViewDelegate

interface GenderContract {
    interface View : IViewDelegate<Presenter>

    interface Presenter : IPresenterDelegate<View> {
        fun setGender(gender: Int)
    }
}
