/*
 * Defines the view and presenter pair for the user's own page. The presenter loads the profile,
 * clears the cache, checks the version and opens related screens. The view receives each outcome
 * through its on-prefixed callbacks.
 */
package com.zennora.mask.user.page.contracts

import com.zennora.mask.comm.bean.User
import com.zennora.mask.comm.mvp.contract.IPresenterDelegate
import com.zennora.mask.comm.mvp.contract.IViewDelegate

interface MineContract {

    interface View : IViewDelegate<Presenter> {
        fun onCacheSize(sizeLiteral: String)
        fun onClearCache()
        fun onUserProfile(user: User)
        fun onLogout()
        fun onCheckVersion(version: String)
    }

    interface Presenter : IPresenterDelegate<View> {

        fun getSelfProfile()
        fun clearCache()
        fun checkVersion()
        fun openSelfProfileActivty()
        fun openSelfCavesActivity()
        fun openAccountActivity()
        fun openAboutActivity()
        fun openFeedbackActivity()

    }
}
