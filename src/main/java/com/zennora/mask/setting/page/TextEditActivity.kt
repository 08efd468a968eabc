/*
 * Opens a text editor configured by four extras and returns the edited text under "content" with
 * RESULT_OK. Router injection and the explicit intent reads both fill the fields before
 * super.onCreate. createView passes those fields to TextEditViewDelegate.
 */
package com.zennora.mask.setting.page

import android.content.Intent
import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.orhanobut.logger.Logger
import com.zennora.mask.comm.mvp.presenter.BaseActivity
import com.zennora.mask.setting.R
import com.zennora.mask.setting.page.contracts.TextEditContract
import com.zennora.mask.setting.page.views.TextEditViewDelegate
import kotlin.jvm.JvmField

@Route(path = "/setting/page/text_edit_activity")
class TextEditActivity : BaseActivity<TextEditContract.View>(), TextEditContract.Presenter {
    @JvmField
    @field:Autowired
    var title = ""

    @JvmField
    @field:Autowired
    var content = ""

    /**
     * The default of 30 stays when the caller sends no "len" extra.
     */
    @JvmField
    @field:Autowired
    var len = 30

    @JvmField
    @field:Autowired
    var lines = 1

    override fun createView(): TextEditViewDelegate {
        return TextEditViewDelegate(title, content, len, lines)
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.no_anim, R.anim.slide_out_bottom)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Each read below falls back to the field's current value, so repeating the injector's
        // work changes nothing. With no "len" extra, len stays 30. A missing "title" keeps
        // whatever injection left. This must precede super.onCreate because createView reads these
        // fields.
        ARouter.getInstance().inject(this)
        title = intent.getStringExtra("title") ?: title
        content = intent.getStringExtra("content") ?: content
        len = intent.getIntExtra("len", len)
        lines = intent.getIntExtra("lines", lines)
        super.onCreate(savedInstanceState)
        Logger.d("title " + title + "  len = " + len + " lines = " + lines)
    }

    override fun setContent(content: String?) {
        val intent = Intent()
        // A null content goes back as an empty string, so the "content" extra set here is never
        // null.
        intent.putExtra("content", content ?: "")
        setResult(RESULT_OK, intent)
        finish()
    }
}
