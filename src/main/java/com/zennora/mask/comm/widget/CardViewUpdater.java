/*
 * Sets each card's scale and elevation from its place in SwipeCardLayoutManager.
 * onLayoutManagerInitialized must run before updateView. For negative scroll, lower cards grow
 * from 0.9 toward 1.0 and gain elevation as their bottom rises. For zero, the top card shrinks
 * from 1.2 to 1.0 as its bottom nears the card height. For positive, cards are held at 1.2.
 * Scaling pivots on the card's bottom edge.
 */
package com.zennora.mask.comm.widget;

import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.view.View;

public class CardViewUpdater {

    private SwipeCardLayoutManager layoutManager;
    public static final float SCALE_TOP = 1.2f;
    public static final float SCALE_CENTER = 1.0f;
    /**
     * About 0.1, the growth range from SCALE_BOTTOM up to SCALE_CENTER.
     */
    public static final float SCALE_CENTER_TO_BOTTOM = SCALE_CENTER - 0.9f;
    public static final float SCALE_CENTER_TO_TOP = SCALE_TOP - SCALE_CENTER;
    public static final float SCALE_BOTTOM = 0.9f;
    public static final int Z_CENTER_2 = 16;
    public static final int Z_CENTER_1 = 4;
    public static final int Z_RIGHT = 4;

    /*
    |   SCALE
       ______
      /      \
     /        \
    /          \_______
    |    layer     SCALE_BOTTOM
    |   Y1 Y2    Y3
    |
    */

    protected SwipeCardLayoutManager getLayoutManager() {
        return layoutManager;
    }

    public void onLayoutManagerInitialized(@NonNull SwipeCardLayoutManager lm) {
        this.layoutManager = lm;
    }

    public void updateView(@NonNull View view, float scroll) {
        float scale;
        float z;
        if (scroll < 0f) {
            // rendering start from scroll == 0 ~ cardHeight - cardOffsetY

            float value = (layoutManager.getHeight() + layoutManager.getCardsStep() - layoutManager.getDecoratedBottom(view))
                    / (layoutManager.getCardsBottomOffset() + layoutManager.getCardsStep());
            // Clamping to 0..1 keeps the scale between 0.9 and 1.0 and the elevation between 0 and
            // 4.
            if (value < 0f) {
                value = 0f;
            } else if (value > 1f) {
                value = 1f;
            }
            scale = SCALE_BOTTOM + SCALE_CENTER_TO_BOTTOM * value;

            layoutManager.getDecoratedBottom(view);
            layoutManager.getHeight();
            layoutManager.getCardsStep();

            z = Z_CENTER_1 * value;
        } else if (scroll == 0f) {
            // render card on top

            float value = layoutManager.getDecoratedBottom(view) * 1.0f / layoutManager.getCardHeight();
            if (value < 0f) {
                value = 0f;
            } else if (value > 1f) {
                value = 1f;
            }
            scale = SCALE_CENTER + SCALE_CENTER_TO_TOP * (1f - value);
            z = Z_CENTER_1;
        } else {
            // hide
            scale = SCALE_TOP;
            z = Z_RIGHT;
        }
        // The pivot at the view's bottom keeps the bottom edge fixed while the card scales.
        ViewCompat.setPivotY(view, view.getHeight());
        ViewCompat.setScaleX(view, scale);
        ViewCompat.setScaleY(view, scale);
        ViewCompat.setZ(view, z);
    }
}
