/*
 * RelativeLayout that forces itself square, measuring its children within a box whose height
 * equals the width allowed by the parent.
 */
package com.zennora.mask.comm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class SquareRelativeLayout extends RelativeLayout {
    public SquareRelativeLayout(Context context) {
        super(context);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        // Recording the default size first lets getMeasuredWidth return the width taken from the
        // parent's spec.
        setMeasuredDimension(width, height);
        // 以宽度为边长测量成正方形
        int squareChildSize = View.MeasureSpec.makeMeasureSpec(getMeasuredWidth(), View.MeasureSpec.EXACTLY);
        // Children are laid out against exact width-by-width bounds, so the layout's height
        // matches its width.
        super.onMeasure(squareChildSize, squareChildSize);
    }
}
