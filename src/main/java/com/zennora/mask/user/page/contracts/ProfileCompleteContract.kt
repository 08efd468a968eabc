/*
 * Defines the view and presenter pair for completing a profile: the presenter opens an avatar
 * selector and submits a UserBrief, while the view is handed a selected avatar Uri and an uploaded
 * UserBrief.
 */
package com.zennora.mask.user.page.contracts

import android.net.Uri
import com.zennora.mask.comm.bean.UserBrief
import com.zennora.mask.comm.mvp.contract.IPresenterDelegate
import com.zennora.mask.comm.mvp.contract.IViewDelegate

interface ProfileCompleteContract {

    interface View : IViewDelegate<Presenter> {
        /**
         * The Uri is nullable, so implementations must cope with no avatar being chosen.
         */
        fun onLocalAvatarSelected(uri: Uri?)
        fun onAvatarUploaded(user: UserBrief)
    }

    interface Presenter : IPresenterDelegate<View> {
        fun openAvatarSelector()
        fun updateUserProfile(user: UserBrief)
    }
}
