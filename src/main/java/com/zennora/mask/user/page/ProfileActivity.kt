/*
 * Shows a user's profile and, when canModify is true, lets the user edit nickname, gender and
 * avatar. On create it takes a UserBrief from the launching intent, builds the view from it, then
 * fetches the full profile by uid to refresh both the view and that local copy. Nickname and
 * gender edits happen in other screens started for a result. The result is applied to user and the
 * view at once, sent to the server, and rolled back if the request fails. Avatar changes go
 * through a reused bottom dialog, then the camera or album, then an upload whose URL is saved to
 * the profile.
 */
package com.zennora.mask.user.page

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.orhanobut.logger.Logger
import com.zennora.mask.comm.bean.User
import com.zennora.mask.comm.bean.UserBrief
import com.zennora.mask.comm.model.IUploadModel
import com.zennora.mask.comm.mvp.EmptyRequestCallBack
import com.zennora.mask.comm.mvp.RequestCallBack
import com.zennora.mask.comm.mvp.presenter.BaseAlbumActivity
import com.zennora.mask.comm.util.RxUtils
import com.zennora.mask.comm.widget.BottomDialog
import com.zennora.mask.user.R
import com.zennora.mask.user.model.IUserModel
import com.zennora.mask.user.model.impl.UserModel
import com.zennora.mask.user.page.contracts.ProfileContract
import com.zennora.mask.user.page.views.ProfileViewDelegate
import io.reactivex.disposables.Disposable
import java.io.File
import java.net.URI

/**
 * 个人资料
 */
@Route(path = "/user/page/profile_activity")
open class ProfileActivity : BaseAlbumActivity<ProfileContract.View>(), ProfileContract.Presenter {

    val userModel: IUserModel = UserModel()
    /**
     * Looked up by interface through ARouter each time an instance is built, rather than
     * constructed here.
     */
    var uploadModel:IUploadModel = ARouter.getInstance().navigation(IUploadModel::class.java)
    var avatarSelectDialog: BottomDialog? = null


    /**
     * Gates every edit entry point below. False here makes the page read-only, and
     * ProfileSelfActivity overrides it to true.
     */
    open var canModify = false
    /**
     * Both request codes lead to the same handling in onActivityResult, so their values only need
     * to differ from each other.
     */
    val ACTIVITY_REQUEST_CODE_GENDER = 1
    var ACTIVITY_REQUEST_CODE_NICK = 0
        private set

    /**
     * State shared by the whole page: createView and the edit screens read it, and profile fetches
     * and edits change it.
     */
    lateinit var user: UserBrief


    override fun createView(): ProfileViewDelegate = ProfileViewDelegate(user)

    override fun onCreate(savedInstanceState: Bundle?) {

        // createView reads user, so it is assigned before super.onCreate. Without a "user" extra,
        // an empty UserBrief is used.
        user = intent.extras?.getParcelable<UserBrief>("user") ?: UserBrief()
        super.onCreate(savedInstanceState)

        getUserProfile()
    }

    override fun onDestroy() {
        super.onDestroy()
        avatarSelectDialog?.cancel()
        avatarSelectDialog = null
    }

    /**
     * Runs only when uid is non-null. A null response body leaves both the view and user
     * unchanged.
     */
    private fun getUserProfile() = user.let {

        it.uid?.apply {

            val d = userModel.requestUserProfile(this)
            register(RxUtils.defaultCallback(d, object : EmptyRequestCallBack<User>() {

                override fun onResponse(data: User?) {
                    data?.apply {
                        viewDelegate.onUser(this)
                        // Copies the server data into user so later edit screens start from the
                        // fetched values.
                        user.update(this)
                    }

                    Logger.d("Fetch user profile from server successfully! user $data")
                }
            }))
        }
    }

    override fun openNickEditActivity() {
        if (canModify) {
            ARouter.getInstance()
                    .build("/setting/page/text_edit_activity")
                    .withString("title", resources.getString(R.string.user_profile_nick_modify))
                    .withString("content", user.nickname)
                    .withTransition(R.anim.slide_in_bottom, R.anim.no_anim)
                    .navigation(this, ACTIVITY_REQUEST_CODE_NICK)
        }
    }

    override fun openGenderSelectActivity() {
        if (canModify) {
            ARouter.getInstance()
                    .build("/setting/page/gender_activity")
                    .withInt("gender", user.gender)
                    .withTransition(R.anim.slide_in_bottom, R.anim.no_anim)
                    .navigation(this, ACTIVITY_REQUEST_CODE_GENDER)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)

        // A result from either screen takes this path, and absent extras fall back to current
        // values. For example, the gender screen returning gender 2 without "content" keeps the
        // current nickname.
        if ((requestCode == ACTIVITY_REQUEST_CODE_GENDER || requestCode == ACTIVITY_REQUEST_CODE_NICK) && resultCode == RESULT_OK && data != null) {

            val modified = UserBrief()

            modified.gender = data.getIntExtra("gender", user.gender)
            modified.nickname = data.getStringExtra("content") ?: user.nickname
            // An emptied nickname counts as no change and keeps the old one.
            if (modified.nickname?.isEmpty() == true) modified.nickname = user.nickname

            // Returns without sending a request when nothing changed.
            if (user.gender == modified.gender && user.nickname == modified.nickname) return

            // Previous values are kept so onRequestError can undo the optimistic update below.
            val oldGender = user.gender
            val oldNickname = user.nickname
            user.gender = modified.gender
            user.nickname = modified.nickname

            viewDelegate.onUser(user)

            register(RxUtils.defaultCallback(userModel.updateSelfProfile(user.nickname,user.gender), object : EmptyRequestCallBack<User>() {
                override fun onResponse(data: User?) {
                    Logger.d("Update user profile successfully")
                }

                override fun onRequestError(error: String?) {
                    user.gender = oldGender
                    user.nickname = oldNickname
                    viewDelegate.onUser(user)
                    error?.apply { Toast.makeText(this@ProfileActivity, this, Toast.LENGTH_SHORT).show() }
                }
            }))
        }
    }

    override fun openAvatarSelector() {
        if (!canModify) return
        // Built once and then reused. onDestroy cancels it and clears the reference.
        if (avatarSelectDialog == null) {

            val items = arrayOf(resources.getString(R.string.image_select_take), resources.getString(R.string.image_select_album))
            avatarSelectDialog = BottomDialog(this, items).apply {
                setBottomDialogItemListener(object : BottomDialog.BottomDialogItemListener {
                    // Indices follow the items array: 0 opens the camera and 1 the album. Any
                    // other index does nothing.
                    override fun itemClick(i: Int) = when (i) {
                        0 -> startCamera()
                        1 -> startAlbum(true)
                        else -> {
                        }
                    }
                })
            }
        }

        avatarSelectDialog?.show()
    }

    /**
     * 上传头像
     */
    private fun uploadAvatar(uri: Uri) {

        // File(URI) accepts only file: URIs, so the picked Uri must point to a local file. The
        // upload's URL is then passed to updateSelfProfile with null nickname and gender.
        RxUtils.defaultCallback(uploadModel.startUploadFile(File(URI(uri.toString())).absolutePath)
                .flatMap {
                    return@flatMap userModel.updateSelfProfile(null,null, it.url)
                },object :RequestCallBack<User>{

            override fun onRequestStart(d: Disposable?) {

            }

            override fun onFinish() {

            }

            override fun onResponse(data: User?) {
            }

            override fun onRequestError(error: String?) {
                error?.apply { Toast.makeText(this@ProfileActivity, this, Toast.LENGTH_SHORT).show() }
            }
            })
    }


    /**
     * 照片后回调
     */
    override fun pictureCallback(data: Uri?) {
        // The view shows the picked image before the upload finishes. A null Uri does nothing.
        data?.apply { viewDelegate.onAvatarSelected(this);uploadAvatar(this) }
    }
}
