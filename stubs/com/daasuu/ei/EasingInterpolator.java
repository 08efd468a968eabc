// Stand-in for EasingInterpolator (com.daasuu.ei): an animation Interpolator following the named Ease curve
// (BACK_OUT overshoots a little past the end, then settles).
package com.daasuu.ei;

import android.view.animation.Interpolator;

public class EasingInterpolator implements Interpolator {
    private final Ease ease;

    public EasingInterpolator(Ease ease) {
        this.ease = ease;
    }

    @Override
    public float getInterpolation(float input) {
        switch (ease) {
            case BACK_OUT:
            default:
                float s = 1.70158f;
                float t = input - 1f;
                return t * t * ((s + 1f) * t + s) + 1f;
        }
    }
}
