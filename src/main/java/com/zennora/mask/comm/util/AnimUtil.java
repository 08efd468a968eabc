package com.zennora.mask.comm.util;

import android.animation.ObjectAnimator;
import android.view.View;

public class AnimUtil {

    public static ObjectAnimator createLoadingAnimator(View target) {
        return AnimationUtil.createLoadingAnimation(target);
    }

    public static void cancel(View target, ObjectAnimator animator) {
        AnimationUtil.cancelLoadingAnimtor(target, animator);
    }
}
