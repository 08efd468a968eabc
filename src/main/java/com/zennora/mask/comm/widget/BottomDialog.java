/*
 * A full-width dialog anchored to the bottom of the screen. It shows one row per given string,
 * then a trailing cancel row, each inflated from bottom_dialog_item into the bottom_dialog root.
 * Each row's tag is its index, and the cancel row's tag is items.length. onClick cancels the
 * dialog on every tap and passes non-cancel indices to the listener. The plain constructor uses
 * white rows. The Builder path can set the root, row and cancel-row backgrounds and text colors,
 * and turns off window dimming.
 */
package com.zennora.mask.comm.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zennora.mask.comm.R;
import com.zennora.mask.comm.util.SystemUiHelper;

public class BottomDialog extends Dialog implements View.OnClickListener {

    /**
     * Holds the item rows followed by the cancel row; onClick depends on the cancel row being the
     * last child.
     */
    private ViewGroup rootView;
    private BottomDialogItemListener mBottomDialogItemListener;

    /**
     * items must not be null; an empty array gives only the cancel row, with tag 0.
     */
    public BottomDialog(@NonNull Context context, String[] items) {
        super(context, R.style.BottomDialog);

        LayoutInflater inflater = LayoutInflater.from(getContext());

        rootView = (ViewGroup) inflater.inflate(R.layout.bottom_dialog, null);
        setContentView(rootView);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // MATCH_PARENT width together with Gravity.BOTTOM stretches the dialog across the bottom
        // edge of the screen.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        window.setGravity(Gravity.BOTTOM);

        for (int i = 0; i < items.length; i++) {
            TextView itemView = (TextView) inflater.inflate(R.layout.bottom_dialog_item, null);
            itemView.setText(items[i]);
            // The tag is the index later handed to itemClick; for items {"A","B"} the rows carry
            // tags 0 and 1, and the cancel row carries 2.
            itemView.setTag(i);
            itemView.setOnClickListener(this);
            itemView.setBackgroundColor(getContext().getResources().getColor(R.color.colorWhite));
            // Adding at index i keeps the rows in array order.
            rootView.addView(itemView, i);
        }

        TextView cancelItemView = (TextView) inflater.inflate(R.layout.bottom_dialog_item, null);
        cancelItemView.setText(getContext().getString(R.string.cancel));
        cancelItemView.setTextColor(getContext().getResources().getColor(R.color.colorTextPrimary));
        // onClick treats a tap as cancel when the tag equals getChildCount() - 1; that matches
        // items.length when the inflated root starts with no children.
        cancelItemView.setTag(items.length);
        cancelItemView.setOnClickListener(this);
        rootView.addView(cancelItemView);
    }

    @Override
    public void onClick(View v) {
        // The tag was set as an int, so it comes back as a boxed Integer and unboxes here.
        int tag = (int) v.getTag();
        // cancel
        if (tag == rootView.getChildCount() - 1) {
            cancel();
        } else {
            // The dialog is cancelled before the listener runs, so itemClick is called on a dialog
            // that has already been cancelled.
            cancel();
            if (mBottomDialogItemListener != null) {
                mBottomDialogItemListener.itemClick(tag);
            }
        }
    }

    public void setBottomDialogItemListener(
            BottomDialogItemListener mBottomDialogItemListener) {
        this.mBottomDialogItemListener = mBottomDialogItemListener;
    }

    public void showWithoutSystemUI(Activity window) {
        // Applies SystemUiHelper's immersive setup to this dialog's window before show(), so the
        // setup is in place when the window first appears.
        SystemUiHelper.makeImmersiveDialog(this, getWindow());
        this.show();
    }

    public interface BottomDialogItemListener {
        void itemClick(int position);
    }


    /**
     * Collects optional styling for the second constructor; build() reads items.length, so items
     * must be set before build is called.
     */
    public final static class Builder {
        private Context context;
        private String[] items;
        private Drawable bg = null;
        private Drawable itemBg = null;
        /**
         * -1 means "keep the default"; opaque white also has the int value -1 (0xFFFFFFFF), so
         * passing it leaves the layout's own text color.
         */
        private int itemColor = -1;

        private Drawable cancelBg = null;
        private int cancelColor = -1;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder items(String[] items) {
            this.items = items;
            return this;
        }

        public Builder bg(Drawable bg) {
            this.bg = bg;
            return this;
        }

        public Builder itemBg(Drawable itemBg) {
            this.itemBg = itemBg;
            return this;
        }

        public Builder itemColor(int itemColor) {
            this.itemColor = itemColor;
            return this;
        }

        public Builder cancelBg(Drawable cancelBg) {
            this.cancelBg = cancelBg;
            return this;
        }

        public Builder cancelColor(int cancelColor) {
            this.cancelColor = cancelColor;
            return this;
        }

        public BottomDialog build() {
            return new BottomDialog(this);
        }
    }


    public BottomDialog(Builder builder) {
        super(builder.context, R.style.BottomDialog);

        LayoutInflater inflater = LayoutInflater.from(getContext());

        rootView = (ViewGroup) inflater.inflate(R.layout.bottom_dialog, null);
        if (builder.bg != null) {
            rootView.setBackground(builder.bg);
        }
        setContentView(rootView);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // A dimAmount of 0 stops the window behind from dimming; the plain constructor does not
        // set this.
        layoutParams.dimAmount = 0.0f;
        window.setAttributes(layoutParams);
        window.setGravity(Gravity.BOTTOM);
        //bottome_dialog_item的背景色
        for (int i = 0; i < builder.items.length; i++) {
            TextView itemView = (TextView) inflater.inflate(R.layout.bottom_dialog_item, null);
            itemView.setText(builder.items[i]);
            itemView.setTag(i);
            itemView.setOnClickListener(this);
            if (builder.itemBg == null) {
                itemView.setBackgroundColor(getContext().getResources().getColor(R.color.colorWhite));
            } else {
                // Drawables made from the same ConstantState share state. So the first row uses
                // the given instance and later rows get their own mutated copy. When
                // getConstantState() returns null, the same instance is set on every row.
                Drawable.ConstantState itemBgState = builder.itemBg.getConstantState();
                itemView.setBackground(i == 0 || itemBgState == null ? builder.itemBg
                        : itemBgState.newDrawable(getContext().getResources()).mutate());
            }
            if (builder.itemColor != -1) {
                itemView.setTextColor(builder.itemColor);
            }
            rootView.addView(itemView, i);
        }

        TextView cancelItemView = (TextView) inflater.inflate(R.layout.bottom_dialog_item, null);
        cancelItemView.setText(getContext().getString(R.string.cancel));
        // Uses the primary text color unless a cancel color other than -1 was given.
        cancelItemView.setTextColor(builder.cancelColor == -1 ? getContext().getResources().getColor(R.color.colorTextPrimary) : builder.cancelColor);
        if (builder.cancelBg != null) {
            cancelItemView.setBackground(builder.cancelBg);
        }
        // Same tag rule as the plain constructor: items.length marks the cancel row.
        cancelItemView.setTag(builder.items.length);
        cancelItemView.setOnClickListener(this);
        rootView.addView(cancelItemView);
    }
}
