// Stand-in for LikeButton (com.like.LikeButton): a like mark that shows a filled red dot when liked and a grey ring
// when not.
package com.like;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Unlike the library's button, which toggles itself on tap with an animated heart, this stub draws
 * a plain dot and changes only through setLiked.
 */
public class LikeButton extends FrameLayout {
    private final ImageView icon;
    private boolean liked;

    public LikeButton(Context context) {
        this(context, null);
    }

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        icon = new ImageView(context);
        int size = (int) (20 * getResources().getDisplayMetrics().density);
        addView(icon, new LayoutParams(size, size, Gravity.CENTER));
        setLiked(false);
    }

    public void setLiked(Boolean status) {
        liked = status != null && status;
        GradientDrawable mark = new GradientDrawable();
        mark.setShape(GradientDrawable.OVAL);
        if (liked) {
            mark.setColor(Color.parseColor("#FF3B5C"));
        } else {
            mark.setColor(Color.TRANSPARENT);
            mark.setStroke((int) (2 * getResources().getDisplayMetrics().density), Color.parseColor("#9092A5"));
        }
        icon.setImageDrawable(mark);
    }

    public boolean isLiked() {
        return liked;
    }
}
