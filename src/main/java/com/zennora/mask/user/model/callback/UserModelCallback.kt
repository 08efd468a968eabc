package com.zennora.mask.user.model.callback

import android.content.Context
import com.zennora.mask.comm.bean.UserShipBrief
import com.zennora.mask.comm.util.ToastUtil

/**
 * Result of a follow change: the user's new relationship, or the error shown as a toast.
 */
open class UserModelCallback(val context: Context) {

    open fun onSuccess(data: UserShipBrief?) {
    }

    open fun onError(msg: String?) {
        ToastUtil.showToast(context, msg)
    }
}
