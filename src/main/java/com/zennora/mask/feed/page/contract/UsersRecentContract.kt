package com.zennora.mask.feed.page.contract

import com.zennora.mask.comm.mvp.contract.IPresenterDelegate
import com.zennora.mask.comm.mvp.contract.IViewDelegate

interface UsersRecentContract {

    interface UsersRecentPresenterView : IPresenterDelegate<UsersRecentView> {
        /** The hosted feed list loads once it is visible. */
        fun makeFragmentVisible()
    }

    interface UsersRecentView : IViewDelegate<UsersRecentPresenterView>
}
