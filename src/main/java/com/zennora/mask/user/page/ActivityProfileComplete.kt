/*
 * Profile completion screen that acts as its own presenter over a ProfileCompleteViewDelegate,
 * seeded with a user passed in the launching intent. Picking an avatar by camera or album first
 * shows it locally. It then uploads the file, saves the returned URL as the avatar through
 * updateSelfProfile and hands the updated User to the view. Submitting the form sends nickname,
 * gender and avatar together and closes the screen once the server answers. Errors that carry a
 * message are shown as toasts.
 */
package com.zennora.mask.user.page

import android.net.Uri
import android.os.Bundle
import android.widget.Toast

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.orhanobut.logger.Logger
import com.zennora.mask.comm.bean.User
import com.zennora.mask.comm.bean.UserBrief
import com.zennora.mask.comm.model.IUploadModel
import com.zennora.mask.comm.mvp.RequestCallBack
import com.zennora.mask.comm.mvp.presenter.BaseAlbumActivity
import com.zennora.mask.comm.util.RxUtils
import com.zennora.mask.comm.widget.BottomDialog
import com.zennora.mask.user.R
import com.zennora.mask.user.model.IUserModel
import com.zennora.mask.user.model.impl.UserModel
import com.zennora.mask.user.page.contracts.ProfileCompleteContract
import com.zennora.mask.user.page.views.ProfileCompleteViewDelegate

import io.reactivex.disposables.Disposable

import java.io.File
import java.net.URI

@Route(path = "/user/page/profile_complete_activity")
class ActivityProfileComplete : BaseAlbumActivity<ProfileCompleteContract.View>(), ProfileCompleteContract.Presenter {
    /**
     * Built on first use and reused for later taps.
     */
    private var avatarSelectDialog: BottomDialog? = null
    private val userModel: IUserModel
    private val uploadModel: IUploadModel
    /**
     * Assigned in onCreate before super.onCreate runs; createView reads it, and reading a lateinit
     * before assignment throws.
     */
    lateinit var user: UserBrief

    init {
        userModel = UserModel()
        uploadModel = ARouter.getInstance().navigation(IUploadModel::class.java)
    }


    private fun uploadAvatar(uri: Uri) {
        getViewDelegate().showLoadingDialog()
        // The picked uri must be a file: URI, since File(URI) throws for other schemes. The upload
        // result's URL then feeds updateSelfProfile with only the avatar set, leaving nickname and
        // gender null.
        register(RxUtils.defaultCallback(uploadModel.startUploadFile(File(URI(uri.toString())).absolutePath)
                .flatMap {
                    userModel.updateSelfProfile(avatar = it.getUrl())
                },
                object : RequestCallBack<User> {
                    override fun onFinish() {
                        getViewDelegate().cancelLoadingDialog()
                    }

                    override fun onRequestError(error: String?) {
                        if (error != null) {
                            Toast.makeText(this@ActivityProfileComplete, error, Toast.LENGTH_SHORT).show()
                        }
                    }

                    override fun onRequestStart(b: Disposable?) {
                    }

                    // The server's updated User goes to the view after the local preview already
                    // shown by pictureCallback.
                    override fun onResponse(data: User?) {
                        if (data != null) {
                            getViewDelegate().onAvatarUploaded(data)
                        }
                    }

                }
        ))
    }

    override fun createView(): ProfileCompleteViewDelegate {
        return ProfileCompleteViewDelegate(this.user)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val args = intent.extras
        // A missing extras bundle or a missing "user" entry falls back to a new empty User.
        this.user = args?.getParcelable("user") ?: User()

        super.onCreate(savedInstanceState)
    }

    override fun openAvatarSelector() {
        if (avatarSelectDialog == null) {
            avatarSelectDialog = BottomDialog(this, arrayOf(this@ActivityProfileComplete.resources.getString(R.string.image_select_take), resources.getString(R.string.image_select_album)))
            avatarSelectDialog?.setBottomDialogItemListener(object : BottomDialog.BottomDialogItemListener {
                // Positions match the two item strings: 0 takes a photo and 1 opens the album; any
                // other position does nothing.
                override fun itemClick(position: Int) {
                    if (position == 0) {
                        this@ActivityProfileComplete.startCamera()
                    } else if (1 == position) {
                        this@ActivityProfileComplete.startAlbum(true)
                    }
                }
            })
        }
        avatarSelectDialog?.show();
    }

    override fun pictureCallback(uri: Uri?) {
        // The view is told even for a null uri, but an upload starts only for a non-null one.
        getViewDelegate().onLocalAvatarSelected(uri);
        if (uri != null) {
            uploadAvatar(uri);
        }
    }

    override fun updateUserProfile(user: UserBrief) {
        // The avatar goes too: a picked picture is already saved, but the WiFi avatar is not.
        register(RxUtils.defaultCallback(userModel.updateSelfProfile(user.getNickname(), user.getGender(), user.getAvatar()), object : RequestCallBack<User> {
            override fun onFinish() {
            }

            override fun onRequestError(error: String?) {
                Logger.d("xxxxx user profile complete error")
                if (error != null) {
                    Toast.makeText(this@ActivityProfileComplete, error, Toast.LENGTH_SHORT).show()
                }
            }

            override fun onRequestStart(b: Disposable?) {
            }

            // The screen closes on any response, including null data.
            override fun onResponse(data: User?) {
                Logger.d("ooooookkkkkk user profile completed!")
                finish()
            }
        }))
    }
}
