package com.zennora.mask.comm.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.zennora.mask.comm.R;

/**
 * Plain loading dialog: a spinning progress view on a see-through window.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.CommLoadingDialog);
        setContentView(new ProgressBar(context));
        setCanceledOnTouchOutside(false);
    }
}
