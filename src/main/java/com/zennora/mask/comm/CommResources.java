/*
 * Re-exposes a few comm R ids (a color, a string, two animations and the RecordButton attributes)
 * through nested classes, so other code reads them here instead of from R.
 */
package com.zennora.mask.comm;

/**
 * The comm resources that widgets and other modules read under these names: each field holds the
 * value of the same resource in {@link R}.
 */
public final class CommResources {
    private CommResources() {
    }

    /**
     * The nested class names mirror R's groups, so callers write CommResources.color.x as they
     * would R.color.x.
     */
    public static final class color {
        public static final int colorBg77 = R.color.colorBg77;
    }

    public static final class string {
        public static final int permission_audio = R.string.permission_audio;
    }

    /**
     * Unlike its siblings, this class is not named after its R group; it mirrors R.anim.
     */
    public static final class AnimResources {
        public static final int fade_in = R.anim.fade_in;
        public static final int slide_out_bottom = R.anim.slide_out_bottom;
    }

    public static final class styleable {
        /**
         * The attribute array for obtaining RecordButton's styled attributes. Each index below is
         * a position in this array, used to read the matching value from the resulting TypedArray.
         */
        public static final int[] RecordButton = R.styleable.RecordButton;
        public static final int RecordButton_rectColor = R.styleable.RecordButton_rectColor;
        public static final int RecordButton_rbRingColor = R.styleable.RecordButton_rbRingColor;
        public static final int RecordButton_rectIdle = R.styleable.RecordButton_rectIdle;
        public static final int RecordButton_rectOngoing = R.styleable.RecordButton_rectOngoing;
        public static final int RecordButton_rectCorner = R.styleable.RecordButton_rectCorner;
        public static final int RecordButton_ringInnerIdle = R.styleable.RecordButton_ringInnerIdle;
        public static final int RecordButton_ringOuterIdle = R.styleable.RecordButton_ringOuterIdle;
        public static final int RecordButton_ringInnerOngoingLarge = R.styleable.RecordButton_ringInnerOngoingLarge;
        public static final int RecordButton_ringInnerOngoingSmall = R.styleable.RecordButton_ringInnerOngoingSmall;
        public static final int RecordButton_ringOuterOngoing = R.styleable.RecordButton_ringOuterOngoing;
        public static final int RecordButton_ringAnimDuration = R.styleable.RecordButton_ringAnimDuration;
        public static final int RecordButton_ongoingAnimDuration = R.styleable.RecordButton_ongoingAnimDuration;
    }
}
