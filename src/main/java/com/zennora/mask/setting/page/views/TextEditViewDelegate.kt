/*
 * Builds a text-editing screen with a title bar holding cancel and OK controls, and hands the
 * result to the presenter. initViews must run before any click, because it wires this object as
 * the click listener and fills the input from the constructor values. Either button ends in
 * presenter.setContent: cancel passes the original text back, and OK passes whatever is typed.
 */
package com.zennora.mask.setting.page.views

import android.support.design.widget.TextInputEditText
import android.text.InputFilter
import android.view.View
import android.widget.TextView

import com.zennora.mask.comm.mvp.view.BaseView
import com.zennora.mask.comm.util.DebouncedClickUtil
import com.zennora.mask.setting.R
import com.zennora.mask.setting.page.contracts.TextEditContract

/**
 * content is both the starting text and the value restored on cancel; len caps the input length
 * and lines caps the visible lines.
 */
class TextEditViewDelegate(
        val title: String = "文本编辑", val content: String = "", val len: Int = 30, val lines: Int = 1):
        BaseView<TextEditContract.Presenter>(), View.OnClickListener, TextEditContract.View {

    override fun getLayoutId(): Int = R.layout.activity_text_edit

    var cancelView: View? = null
    var okView: TextView? = null
    var titleView: TextView? = null

    var inputView: TextInputEditText? = null

    override fun initViews(rootView: View?) {
        rootView?.apply {
            cancelView = findViewById(R.id.setting_title_cancel_image)
            cancelView?.setOnClickListener(this@TextEditViewDelegate)

            okView = findViewById(R.id.setting_title_ok_text)
            okView?.setOnClickListener(this@TextEditViewDelegate)

            titleView = findViewById(R.id.setting_title_title_text)
            titleView?.text = title


            inputView = findViewById(R.id.text_edit_input)
            // setText runs after this filter, so a starting content longer than len is cut too:
            // with len 30, a 40-character content keeps only its first 30 characters.
            inputView?.filters = arrayOf(InputFilter.LengthFilter(len))
            inputView?.maxLines = lines
            inputView?.setText(content)
        }
    }

    override fun onClick(v: View?) {
        // A true isFastClick result returns early; unmatched view ids do nothing.
        when (if (DebouncedClickUtil.isFastClick(v)) return else v?.id) {
            // Cancel reports the untouched starting text, so the presenter gets a value on both
            // paths and does not need a separate cancel callback.
            R.id.setting_title_cancel_image -> presenter.setContent(content)
            R.id.setting_title_ok_text -> presenter.setContent(inputView?.text.toString())
        }
    }


}
