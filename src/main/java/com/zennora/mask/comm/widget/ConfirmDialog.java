/*
 * A deprecated dialog that shows a message with a left and a right button, built from the
 * confirm_dialog layout in its constructor. A button click tells the ConfirmClickListener which
 * side was pressed and leaves dismissal to the caller. A touch outside the dialog cancels it.
 */
package com.zennora.mask.comm.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.zennora.mask.comm.R;

@Deprecated
class ConfirmDialog extends Dialog implements View.OnClickListener {

    private TextView contentTv;
    private TextView leftTv;
    private TextView rightTv;
    private ConfirmClickListener listener;


    public ConfirmDialog(@NonNull Context context, String content, String left, String right) {
        super(context, R.style.ConfirmDialog);

        setContentView(R.layout.confirm_dialog);
        contentTv = findViewById(R.id.confirm_dialog_content_tv);
        leftTv = findViewById(R.id.confirm_dialog_left_tv);
        rightTv = findViewById(R.id.confirm_dialog_right_tv);

        contentTv.setText(content);
        leftTv.setText(left);
        rightTv.setText(right);

        leftTv.setOnClickListener(this);
        rightTv.setOnClickListener(this);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onClick(View v) {
        // Clicks before a listener is set are ignored.
        if (v == null || listener == null) {
            return;
        }
        // Exactly one flag is true: left gives (true, false) and right gives (false, true).
        if (v.getId() == R.id.confirm_dialog_left_tv) {
            listener.confirmClick(true, false);
        } else if (R.id.confirm_dialog_right_tv == v.getId()) {
            listener.confirmClick(false, true);
        }
    }

    public void setConfirmClickListener(ConfirmClickListener listener) {
        this.listener = listener;
    }


    public interface ConfirmClickListener {
        void confirmClick(boolean left, boolean right);
    }

}
