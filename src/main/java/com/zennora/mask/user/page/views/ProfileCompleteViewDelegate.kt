/*
 * Runs the profile-completion screen, where the user sets a nickname, gender and avatar before the
 * presenter saves them. The constructor's user seeds the form, while userInfo is a separate
 * UserBrief filled through update(user) and then edited and submitted. initViews shows a bundled
 * default avatar at once and, after the first layout pass, replaces it with the user's remote
 * avatar. A newly picked image comes back through onLocalAvatarSelected for display and through
 * onAvatarUploaded for the stored URL. Submit is refused until userInfo holds both a nickname and
 * an avatar.
 */
package com.zennora.mask.user.page.views

import android.content.ContentResolver
import android.net.Uri
import android.support.design.widget.TextInputEditText
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView

import com.logging.util.ResponseLogger
import com.zennora.mask.comm.bean.UserBrief
import com.zennora.mask.comm.glide.GlideBuilder
import com.zennora.mask.comm.mvp.view.BaseToolbarView
import com.zennora.mask.comm.util.ToastUtil
import com.zennora.mask.user.R
import com.zennora.mask.user.page.contracts.ProfileCompleteContract

/*
 * 用户资料完善页面
 */
class ProfileCompleteViewDelegate(var user: UserBrief) : BaseToolbarView<ProfileCompleteContract.Presenter>(), ProfileCompleteContract.View {
    var nickInput: TextInputEditText? = null
    /**
     * This is the form state passed to updateUserProfile. Its gender is written by the radio
     * listener, its nickname at submit time, and its avatar in this class only by
     * onAvatarUploaded.
     */
    val userInfo = UserBrief()
    var genderRadioGroup: RadioGroup? = null
    var submitText: TextView? = null
    var titleText: TextView? = null
    var avatarImage: ImageView? = null
    var avatarCustomImage: View? = null

    /**
     * Loads the remote avatar only after the image view has been laid out, so the width and height
     * used for the size override are measured values.
     */
    private var layoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // Removing itself first makes this a one-shot listener, since global layout fires on
            // every layout pass and would otherwise reload the image each time.
            avatarImage?.viewTreeObserver?.removeOnGlobalLayoutListener(this)

            val viewIns = avatarImage ?: return
            // A user without an avatar keeps the default drawable loaded in initViews.
            if (user.avatar == null) {
                return
            }

            ResponseLogger.log("set the avatar for the first time")
            GlideBuilder.with(viewIns.context)
                    .url(user.avatar)
                    .override((viewIns.width * resources.displayMetrics.density).toInt(), (viewIns.height * resources.displayMetrics.density).toInt())
                    .setSquare(false)
                    .hasAnimate(false)
                    .roundedCorner(resources.getDimension(R.dimen.dp4).toInt(), 0)
                    .loader(viewIns)
        }

    }

    override fun enableSwipeBack(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_profile_complete
    }

    override fun isSupportAppbar(): Boolean {

        return true
    }

    override fun initViews(rootView: View?) {
        super.initViews(rootView)
        setToolbarTitle(resources.getString(R.string.user_basic_profile))
        userInfo.update(user)
        // userInfo is filled before this null check, so it holds the user's data even when no
        // views get bound.
        rootView ?: return
        (rootView.findViewById<View>(R.id.comm_toolbar_title) as? TextView)?.apply {
            text = this@ProfileCompleteViewDelegate.resources.getString(R.string.user_basic_profile)
        }

        (rootView.findViewById<View>(R.id.comm_toolbar_left_button) as? ImageView)?.apply {
            setOnClickListener {
                activity.finish()
            }
        }

        avatarImage = rootView.findViewById(R.id.profile_complete_avatar_image)
        avatarImage?.apply {
            // Builds an android.resource URI from the package, type and entry names of the default
            // avatar drawable, so it loads through the same GlideBuilder uri path as picked
            // images.
            val uri = Uri.Builder()
                    .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                    .authority(this@ProfileCompleteViewDelegate.resources.getResourcePackageName(R.drawable.avatar_default))
                    .appendPath(this@ProfileCompleteViewDelegate.resources.getResourceTypeName(R.drawable.avatar_default))
                    .appendPath(this@ProfileCompleteViewDelegate.resources.getResourceEntryName(R.drawable.avatar_default))
                    .build()
            GlideBuilder.with(context)
                    .uri(uri)
                    .setSquare(false)
                    .hasAnimate(false)
                    .roundedCorner(this@ProfileCompleteViewDelegate.resources.getDimension(R.dimen.dp4).toInt(), 0)
                    .loader(this)
            // 布局完成后再加载用户头像
            viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
            setOnClickListener {
                presenter.openAvatarSelector()
            }
        }

        avatarCustomImage = rootView.findViewById(R.id.profile_complete_avatar_custom_card)
        avatarCustomImage?.apply {
            setOnClickListener {
                presenter.openAvatarSelector()
            }
        }


        nickInput = rootView.findViewById(R.id.profile_complete_nick_input_text)
        nickInput?.apply {
            setText(user.nickname ?: "")
        }

        genderRadioGroup = rootView.findViewById(R.id.profile_complete_gender_radio_group)
        genderRadioGroup?.apply {
            // The listener is attached before the check call below, so the initial selection also
            // writes userInfo.gender: the male radio maps to 1, and any other checked id maps to
            // 2.
            setOnCheckedChangeListener { group, checkedId ->
                userInfo.gender = if (R.id.profile_complete_gender_radio_group_male_radio == checkedId) {
                    1
                } else {
                    2
                }
            }
        }
        // A gender of 1 selects male; any other value selects female.
        genderRadioGroup?.check(if (1 == user.gender) {
            R.id.profile_complete_gender_radio_group_male_radio
        } else {
            R.id.profile_complete_gender_radio_group_female_radio
        })

        submitText = rootView.findViewById(R.id.profile_complete_submit_button)
        submitText?.apply {
            setOnClickListener {
                // The nickname is read from the field only at submit time; typing does not update
                // userInfo before this point.
                userInfo.nickname = nickInput?.text.toString()
                if (userInfo.nickname.isNullOrEmpty()) {
                    ToastUtil.showToast(activity, "昵称不能为空！")
                    return@setOnClickListener
                }
                // Within this class userInfo.avatar changes only in onAvatarUploaded, so showing a
                // locally picked image alone does not get past this check.
                if (userInfo.avatar.isNullOrEmpty()) {
                    ToastUtil.showToast(activity, "请上传头像！")
                    return@setOnClickListener
                }
                presenter.updateUserProfile(userInfo)
            }
        }
    }

    override fun onAvatarUploaded(user: UserBrief) {
        // Only the avatar URL is taken from the returned user; the other form fields stay as
        // edited.
        this.userInfo.avatar = user.avatar
    }

    override fun onLocalAvatarSelected(uri: Uri?) {
        // A null URI leaves the current image in place.
        uri ?: return
        avatarImage?.let {
            GlideBuilder.with(it.context)
                    .uri(uri)
                    .setSquare(false)
                    .hasAnimate(false)
                    .roundedCorner(it.resources.getDimension(R.dimen.dp4).toInt(), 0)
                    .signatureMediaStore()
                    .loader(it)
        }
    }
}
