/*
 * Draws the gender picker, with cancel and OK controls and two selectable rows, and keeps the
 * current choice in gender. A row tap only updates gender and which check icon shows. OK sends
 * gender to the presenter, while cancel finishes without a result. All taps pass through one
 * shared onClick that drops fast repeats.
 */
package com.zennora.mask.setting.page.views

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zennora.mask.comm.mvp.view.BaseToolbarView
import com.zennora.mask.comm.util.DebouncedClickUtil
import com.zennora.mask.setting.R
import com.zennora.mask.setting.page.contracts.GenderContract

class GenderViewDelegate @JvmOverloads constructor(var gender: Int = 2) : BaseToolbarView<GenderContract.Presenter>(), View.OnClickListener, GenderContract.View {
    var cancelView: View? = null
    var titleView: TextView? = null
    var okView: TextView? = null
    var maleImageView: ImageView? = null
    var femaleImageView: ImageView? = null
    var maleView: View? = null
    var femaleView: View? = null

    override fun getLayoutId(): Int = R.layout.activity_gender

    override fun isSupportAppbar(): Boolean = false

    override fun enableSwipeBack(): Boolean {
        return true
    }

    // 1 = male, 2 = female
    private fun onGender(gender: Int) {
        // Any code other than 1 or 2 hides both icons but is still stored. For example,
        // onGender(0) leaves no row checked, and OK would then return 0.
        femaleImageView?.visibility = if (2 == gender) View.VISIBLE else View.INVISIBLE
        maleImageView?.visibility = if (1 == gender) View.VISIBLE else View.INVISIBLE
        this.gender = gender
    }

    override fun initViews(rootView: View?) {
        super.initViews(rootView)
        if (rootView != null) {
            cancelView = rootView.findViewById(R.id.setting_title_cancel_image)
            cancelView?.setOnClickListener(this)
            okView = rootView.findViewById(R.id.setting_title_ok_text)
            okView?.setOnClickListener(this)
            titleView = rootView.findViewById(R.id.setting_title_title_text)
            titleView?.text = "性别修改"
            maleView = rootView.findViewById(R.id.activity_gender_male_constraint)
            maleView?.setOnClickListener(this)
            maleImageView = rootView.findViewById(R.id.activity_gender_male_image)
            femaleView = rootView.findViewById(R.id.activity_gender_female_constraint)
            femaleView?.setOnClickListener(this)
            femaleImageView = rootView.findViewById(R.id.activity_gender_female_image)
            // Shows the starting selection from the constructor value, for example 2 when the
            // caller passed none.
            onGender(gender)
        }
    }

    override fun onClick(v: View?) {
        // Returns early whenever isFastClick answers true, so nothing below runs for that tap.
        if (DebouncedClickUtil.isFastClick(v)) {
            return
        }
        when (v?.id) {
            // Cancel closes without a result; OK returns the currently selected gender.
            R.id.setting_title_cancel_image -> activity.finish()
            R.id.setting_title_ok_text -> presenter.setGender(gender)
            // Choosing a row only moves the check icon; the value is returned only through OK.
            R.id.activity_gender_male_constraint -> onGender(1)
            R.id.activity_gender_female_constraint -> onGender(2)
        }
    }
}
