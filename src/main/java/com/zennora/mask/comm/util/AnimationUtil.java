/*
 * Builds and tears down an endless spin for loading indicators. The animator is returned
 * unstarted, so the caller must call start() and later pass it back to cancelLoadingAnimtor.
 */
package com.zennora.mask.comm.util;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class AnimationUtil {

    public static ObjectAnimator createLoadingAnimation(
            View target) {
        target.clearAnimation();

        final PropertyValuesHolder pvhRotation = PropertyValuesHolder
                .ofFloat(View.ROTATION, 0f, 360f);//旋转动画

        final ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(target, pvhRotation);
        // The view makes one full turn per second, repeated forever. The linear interpolator keeps
        // the speed constant, so the spin does not slow where one turn joins the next.
        objectAnimator.setRepeatCount(ValueAnimator.INFINITE); //无限循环
        objectAnimator.setDuration(1000);
        objectAnimator.setInterpolator(new LinearInterpolator());

        return objectAnimator;
    }

    public static void cancelLoadingAnimtor(View target, ObjectAnimator animator) {
        if (animator != null) {
            if(animator.isRunning())
                animator.cancel();
        }
        // Cancelling leaves the view at whatever angle it had reached, so the rotation is reset to
        // 0. A null animator still gets the reset.
        target.clearAnimation();
        target.setRotation(0);
    }
}
