/*
 * Shows a user's profile. initViews binds the avatar, nickname and gender rows to presenter
 * actions and fills them from the UserBrief given at construction. The avatar image is loaded only
 * after the first layout pass. onUser later refreshes all three fields from its argument, and
 * onAvatarSelected shows an image picked on the device. The view fields stay null until initViews
 * runs, so every use goes through a safe call.
 */
package com.zennora.mask.user.page.views

import android.net.Uri
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView

import com.zennora.mask.comm.bean.UserBrief
import com.zennora.mask.comm.glide.GlideBuilder
import com.zennora.mask.comm.mvp.view.BaseToolbarView
import com.zennora.mask.user.R
import com.zennora.mask.user.page.contracts.ProfileContract

class ProfileViewDelegate(val user: UserBrief) : BaseToolbarView<ProfileContract.Presenter>(), ProfileContract.View {

    var avatarView: ImageView? = null

    var nickView: TextView? = null

    var genderView: TextView? = null

    override fun getLayoutId(): Int = R.layout.activity_profile

    override fun enableSwipeBack(): Boolean = true

    override fun isSupportAppbar(): Boolean = true

    override fun initViews(rootView: View?) {
        super.initViews(rootView)

        rootView?.run {

            // Each row only forwards its tap to the presenter, and a row missing from the layout
            // is skipped by the safe call.
            findViewById<View>(R.id.item_avatar_relative)?.setOnClickListener {
                presenter.openAvatarSelector()
            }

            findViewById<View>(R.id.item_nick_relative)?.setOnClickListener {
                presenter.openNickEditActivity()
            }

            findViewById<View>(R.id.item_gender_relative)?.setOnClickListener {
                presenter.openGenderSelectActivity()
            }

            avatarView = findViewById(R.id.item_avatar_avatar_image)
            // Registering here delays the avatar load until the image view has a measured size.
            avatarView?.viewTreeObserver?.addOnGlobalLayoutListener(layoutListener)

            nickView = findViewById(R.id.item_nick_name_text)
            nickView?.text = user.nickname

            genderView = findViewById(R.id.item_gender_name_text)
            // Gender 1 shows R.string.male, and any other value, 0 or 2 alike, shows
            // R.string.female.
            genderView?.text = this@ProfileViewDelegate.resources.getString(if (user.gender == 1) R.string.male else R.string.female)
        }

        setToolbarTitle(resources.getString(R.string.user_profile_titile))
    }

    // Loads the avatar once the image view has been measured, then unregisters itself
    private var layoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // Removed first so the load runs on the first layout pass only, not on every later
            // relayout.
            avatarView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)

            user.avatar?.let { avatar ->
                avatarView?.run {
                    // The override size is the view's measured size times the display density, so
                    // a view 100 px wide at density 2.0 gives 200.
                    val targetWidth = (width * this@ProfileViewDelegate.resources.displayMetrics.density)
                    val targetHeight = (height * this@ProfileViewDelegate.resources.displayMetrics.density)
                    GlideBuilder.with(context)
                            .url(avatar)
                            .defaultPlaceDrawable()
                            .override(targetWidth.toInt(), targetHeight.toInt())
                            .loader(this)
                }
            }
        }
    }

    /**
     * Reads from the argument, which shadows the constructor's user, so that property and the
     * layout listener keep the old values.
     */
    override fun onUser(user: UserBrief) {
        nickView?.text = user.nickname
        genderView?.text = resources.getString(if (user.gender == 1) R.string.male else R.string.female)

        avatarView?.run {
            val targetWidth = (width * this@ProfileViewDelegate.resources.displayMetrics.density)
            val targetHeight = (height * this@ProfileViewDelegate.resources.displayMetrics.density)
            GlideBuilder.with(context)
                    .url(user.avatar)
                    .defaultPlaceDrawable()
                    .override(targetWidth.toInt(), targetHeight.toInt())
                    .loader(this)
        }
    }

    override fun onAvatarSelected(uri: Uri?) {
        uri?.run {
            // Clearing first forces a redraw, since ImageView.setImageURI skips reloading a URI it
            // already holds.
            avatarView?.setImageURI(null)
            avatarView?.setImageURI(this)
        }
    }
}
