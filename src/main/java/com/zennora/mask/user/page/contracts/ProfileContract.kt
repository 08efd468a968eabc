/*
 * Defines the view and presenter pair for the profile screen: the presenter opens the nick, gender
 * and avatar editors, and the view receives the UserBrief and a nullable avatar Uri.
 */
package com.zennora.mask.user.page.contracts

import android.net.Uri
import com.zennora.mask.comm.bean.UserBrief
import com.zennora.mask.comm.mvp.contract.IPresenterDelegate
import com.zennora.mask.comm.mvp.contract.IViewDelegate

interface ProfileContract {
    interface View : IViewDelegate<Presenter> {
        fun onUser(user: UserBrief)
        fun onAvatarSelected(uri: Uri?)
    }

    interface Presenter : IPresenterDelegate<View> {
        fun openNickEditActivity()
        fun openGenderSelectActivity()
        fun openAvatarSelector()
    }
}
