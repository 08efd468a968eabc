/*
 * Shows a gender picker and returns the choice to the caller as the Int extra "gender" with
 * RESULT_OK. Closing any other way sets no result.
 */
package com.zennora.mask.setting.page

import android.content.Intent
import com.alibaba.android.arouter.facade.annotation.Route
import com.zennora.mask.comm.mvp.presenter.BaseActivity
import com.zennora.mask.setting.R
import com.zennora.mask.setting.page.contracts.GenderContract
import com.zennora.mask.setting.page.views.GenderViewDelegate

@Route(path = "/setting/page/gender_activity")
class GenderActivity : BaseActivity<GenderContract.View>(), GenderContract.Presenter {
    override fun createView(): GenderViewDelegate {
        // If the intent is null or has no "gender" extra, the picker starts at 2.
        return GenderViewDelegate(intent?.getIntExtra("gender", 2) ?: 2)
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.no_anim, R.anim.slide_out_bottom)
    }

    override fun setGender(gender: Int) {
        val intent = Intent()
        intent.putExtra("gender", gender)
        setResult(RESULT_OK, intent)
        finish()
    }
}
