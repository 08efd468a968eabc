/*
 * A tab for the message page. Both constructors read a text and an icon from the MessageTabView
 * styled attributes, inflate the message_tab layout into the view itself, and bind the name, icon
 * and unread-count views. After that, callers update the unread badge with setUnreadNum.
 */
package com.zennora.mask.message.page.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.zennora.mask.message.R

class MessageTabView : RelativeLayout {

    private lateinit var iconView: ImageView
    private lateinit var numTextView: TextView
    private lateinit var nameView: TextView

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initView(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(context, attrs)
    }

    private fun initView(context: Context?, attrs: AttributeSet?) {
        val typedArray = context!!.obtainStyledAttributes(
            attrs,
            R.styleable.MessageTabView
        )
        val messageTabText =
            typedArray.getText(R.styleable.MessageTabView_messageTabText)
        val messageTabIcon =
            typedArray.getDrawable(R.styleable.MessageTabView_messageTabIcon)
        // The text and drawable are read into locals first so that the typed array can be recycled
        // before the layout is inflated and the views are looked up.
        typedArray.recycle()
        LayoutInflater.from(context).inflate(R.layout.message_tab, this)
        iconView = findViewById(R.id.message_tab_icon)
        nameView = findViewById(R.id.message_tab_name)
        numTextView = findViewById(R.id.message_tab_rednum)
        nameView.text = messageTabText
        iconView.background = messageTabIcon
    }

    fun setUnreadNum(unreadNum: Int) {
        // Zero hides the badge view completely. Any other value, for example 5, makes it visible
        // with the text "5".
        if (unreadNum == 0) {
            numTextView.visibility = GONE
        } else {
            numTextView.visibility = VISIBLE
            numTextView.text = unreadNum.toString()
        }
    }
}
