/*
 * Image view that forces itself square, using the width allowed by the parent as both sides and
 * ignoring the height it was offered.
 */
package com.zennora.mask.comm.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

public class SquareImageView extends AppCompatImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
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
        // Both specs are exact at that width, so the view ends up measured as width by width.
        super.onMeasure(squareChildSize, squareChildSize);
    }
}
