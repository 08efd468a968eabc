/*
 * A fragment-based confirm dialog. The constructor stores the context and texts, and show() adds
 * the fragment through the activity's support FragmentManager. onCreateView inflates the shared
 * confirm_dialog layout and fills it, and onStart sizes the window. A click tells the listener
 * which side was pressed and then dismisses the dialog.
 */
package com.zennora.mask.comm.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennora.mask.comm.R;

public class ConfirmDialogFragment extends AppCompatDialogFragment implements View.OnClickListener {

    private TextView contentTv;
    private TextView leftTv;
    private TextView rightTv;
    private ConfirmClickListener listener;
    private Context context;
    private String content;
    private String left;
    private String right;

    public ConfirmDialogFragment() {

    }

    /**
     * Values live only in fields. An instance made through the empty constructor has null context
     * and texts, and its show() does nothing; one the system restores dismisses itself.
     */
    public ConfirmDialogFragment(@NonNull Context context, String content, String left, String right) {
        this.context = context;
        this.content = content;
        this.left = left;
        this.right = right;
    }


    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        // Without a listener, a click neither reports nor dismisses, so the dialog stays open
        // until it is cancelled.
        if (listener != null) {
            if (v.getId() == R.id.confirm_dialog_left_tv) {
                listener.confirmClick(true, false);
            } else if (R.id.confirm_dialog_right_tv == v.getId()) {
                listener.confirmClick(false, true);
            }
            dismiss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE removes the framework title bar, so only the inflated layout shows.
        setStyle(STYLE_NO_TITLE, R.style.ConfirmDialog);
        // The texts and the listener live only in fields, so a dialog the system restores (after
        // a rotation, say) would be empty and dead; it goes, and the user asks again.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.confirm_dialog, container, false);
        contentTv = view.findViewById(R.id.confirm_dialog_content_tv);
        leftTv = view.findViewById(R.id.confirm_dialog_left_tv);
        rightTv = view.findViewById(R.id.confirm_dialog_right_tv);

        contentTv.setText(content);
        leftTv.setText(left);
        rightTv.setText(right);

        leftTv.setOnClickListener(this);
        rightTv.setOnClickListener(this);
        // Makes the dialog cancellable, for example with the back button.
        setCancelable(true);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // The dialog's width is set to three quarters of the screen width, e.g. 1080px gives 810,
        // and the height wraps the content.
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            dialog.getWindow().setLayout((int) (dm.widthPixels * 0.75), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Returns this so the listener can be chained after the constructor and before show().
     */
    public ConfirmDialogFragment setConfirmClickListener(ConfirmClickListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        // Only an AppCompatActivity context supplies the FragmentManager; any other context makes
        // show() do nothing. DialogFragment.show commits the transaction under this tag.
        if (context instanceof AppCompatActivity) {
            FragmentManager fragmentManager = ((AppCompatActivity) context).getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            show(transaction, "confirm dialog");
        }
    }

    public interface ConfirmClickListener {
        void confirmClick(boolean left, boolean right);
    }

}
