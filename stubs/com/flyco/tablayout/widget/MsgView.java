// Stand-in for FlycoTabLayout's MsgView (com.flyco.tablayout.widget): a small red round badge on a tab.
package com.flyco.tablayout.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class MsgView extends TextView {
    private final GradientDrawable background = new GradientDrawable();

    public MsgView(Context context) {
        this(context, null);
    }

    public MsgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        background.setShape(GradientDrawable.OVAL);
        background.setColor(Color.parseColor("#FF3B30"));
        setBackground(background);
        setTextColor(Color.WHITE);
        setTextSize(10);
        setGravity(Gravity.CENTER);
    }

    /** A white ring of the given width in dp. */
    public void setStrokeWidth(float dp) {
        background.setStroke((int) Math.ceil(dp * getResources().getDisplayMetrics().density), Color.WHITE);
    }
}
