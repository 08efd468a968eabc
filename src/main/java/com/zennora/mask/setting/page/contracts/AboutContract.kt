/*
 * Pairs the about screen's view and presenter, adding nothing beyond the shared delegate
 * interfaces.
 */
package com.zennora.mask.setting.page.contracts

import com.zennora.mask.comm.mvp.contract.IPresenterDelegate
import com.zennora.mask.comm.mvp.contract.IViewDelegate

interface AboutContract {
    interface View : IViewDelegate<Presenter>

    interface Presenter : IPresenterDelegate<View>
}
