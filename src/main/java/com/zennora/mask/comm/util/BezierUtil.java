/*
 * Generates a random waveform. random puts one peak at max in an array, draws smooth alternating
 * falls and rises on each side with cubic Bezier easing from CalculateBezierPointForCubic, and
 * then tapers both ends toward zero. All methods share static PointF objects, and both Calculate
 * methods return the same instance, so each result is overwritten by the next call, including
 * calls from other threads.
 */
package com.zennora.mask.comm.util;

import android.graphics.PointF;

import java.util.Random;

public class BezierUtil {

    private static Random random      = new Random();
    private static boolean TURN_UPPER = true;
    private static boolean TURN_LOWER = false;
    private static PointF  startPoint = new PointF();
    private static PointF controlPoint1 = new PointF();
    private static PointF  controlPoint2 = new PointF();
    private static PointF  endPoint      = new PointF();
    /**
     * This one object is returned by both curve methods, so callers must read or copy its values
     * before calling again.
     */
    private static PointF  point      = new PointF();

    /*
     * t : 0 ~ 1 , 1位移份数
     * start 贝塞尔起始点
     * control1 第一控制点
     * control2 第二控制点
     * end 贝塞尔终点
     */
    public static PointF CalculateBezierPointForCubic(float t, PointF start, PointF control1, PointF control2,
            PointF end) {
        // These are the cubic Bernstein weights. At t = 0.5 they are 0.125, 0.375, 0.375 and 0.125
        // for start, control1, control2 and end.
        float u = 1f - t;
        float tt = t * t;
        float uu = u * u;
        float uuu = uu * u;
        float ttt = tt * t;

        point.x = uuu * start.x; //first term
        point.x += 3 * uu * t * control1.x; //second term
        point.x += 3 * u * tt * control2.x; //third term
        point.x += ttt * end.x; //fourth term

        point.y = uuu * start.y; //first term
        point.y += 3 * uu * t * control1.y; //second term
        point.y += 3 * u * tt * control2.y; //third term
        point.y += ttt * end.y; //fourth term

        return point;
    }

    public static PointF CalculateBezierPointForQuadratic(float t, PointF start, PointF control, PointF end) {
        // The quadratic weights are u², 2ut and t², which at t = 0.5 give 0.25, 0.5 and 0.25.
        float u = 1f - t;
        float tt = t * t;
        float uu = u * u;

        point.x = uu * start.x;//first term
        point.x += 2 * u * t * control.x; //second term
        point.x += tt * end.x; //third term

        point.y = uu * start.y;//first term
        point.y += 2 * u * t * control.y; //second term
        point.y += tt * end.y; //third term

        return point;
    }


    public static void random(float[] arr, float max, float min) {
        // n caps a segment's length at 4 steps and at a fifth of the array; an array shorter than
        // 5 gives n = 0, and nextInt below then throws. pn, a tenth of the length, is the margin
        // that the tapered ends overwrite later. For example, a length of 50 gives n = 4 and pn =
        // 5.
        int n = (int)Math.min(4, Math.floor(arr.length / 5));
        int pn = arr.length / 10;

        // The peak index stays out of both margins, so for a length of 50 it falls between 5 and
        // 44.
        int index = pn + random.nextInt(arr.length - pn * 2); //随机点
        arr[index] = max;

        boolean isUpper = TURN_LOWER;

        // Walks right from the peak one segment at a time. Each segment ends 1 to n steps ahead,
        // the next segment starts where the last one ended, and the phase alternates between
        // falling and rising.
        for (int i = index; i + 1 < arr.length; i++) {
            float rate = random.nextFloat() * 0.8f + 0.1f;
            int target = i + 1 + random.nextInt(n - 1 + 1);
            float targetMin = min;
            float targetMax = max;

            // In the falling phase the target lies between min and 30% of the current value,
            // raised to min if it would fall below it. With a current value of 100 and min of 10,
            // the target lies in 10 to 30.
            if (isUpper == TURN_LOWER) {
                targetMax = arr[i] * 0.3f;

                if (targetMax < min) {
                    targetMax = targetMin = min;
                } else {
                    targetMin = min;
                }
            } else {
                // In the rising phase the target runs from the larger of 30% of max and twice the
                // current value, up to 90% of max. If that lower bound is above 90% of max, both
                // bounds become 90% of max. For example, with max 100 and a current value of 20
                // the range is 40 to 90.
                targetMax = max * 0.9f;
                targetMin = Math.max(max * 0.3f, arr[i] * 2f);

                if (targetMax < targetMin) {
                    targetMin = targetMax;
                }
            }

            float value = random.nextFloat() * (targetMax - targetMin) + targetMin;

            // The control points hold the start value up to a fraction rate of the way along and
            // reach the new value at 1 - rate, so the curve eases out of arr[i] and into value.
            // Only y is read, with t taken as the step's fraction of the segment, so the x
            // coordinates do not affect the output.
            startPoint.set(0, arr[i]);
            controlPoint1.set((target - i) * (rate), arr[i]);
            controlPoint2.set((target - i) * (1 - rate), value);
            endPoint.set(target - i, value);

            // The loop stops at the segment end or the array end. A segment that runs past the
            // array end is cut off partway along its curve.
            for (int k = i + 1; k < arr.length; k++) {
                if (k > target) {
                    break;
                }

                float degree = (k - i) * 1.0f / (target - i);
                arr[k] = CalculateBezierPointForCubic(degree, startPoint, controlPoint1, controlPoint2, endPoint).y;
            }

            // 进阶
            i = target - 1;

            // 转向
            if (isUpper == TURN_LOWER) {
                isUpper = TURN_UPPER;
            } else {
                isUpper = TURN_LOWER;
            }
        }

        isUpper = TURN_LOWER;

        // Mirrors the right-hand walk, going left from the peak with the phase reset to falling.
        for (int i = index; i - 1 >= 0; i--) {
            float rate = random.nextFloat() * 0.8f + 0.1f;
            int target = i - (1 + random.nextInt(n - 1 + 1));
            float targetMin = min;
            float targetMax = max;

            if (isUpper == TURN_LOWER) {
                targetMax = arr[i] * 0.3f;

                if (targetMax < min) {
                    targetMax = targetMin = min;
                } else {
                    targetMin = min;
                }
            } else {
                targetMax = max * 0.9f;
                targetMin = Math.max(max * 0.3f, arr[i] * 2f);

                if (targetMax < targetMin) {
                    targetMin = targetMax;
                }
            }

            float value = random.nextFloat() * (targetMax - targetMin) + targetMin;

            startPoint.set(0, arr[i]);
            controlPoint1.set((i - target) * (rate), arr[i]);
            controlPoint2.set((i - target) * (1 - rate), value);
            endPoint.set(i - target, value);

            for (int k = i - 1; k >= 0; k--) {
                if (k < target) {
                    break;
                }

                float degree = (i - k) * 1.0f / (i - target);
                arr[k] = CalculateBezierPointForCubic(degree, startPoint, controlPoint1, controlPoint2, endPoint).y;
            }

            // 进阶
            i = target + 1;

            // 转向
            if (isUpper == TURN_LOWER) {
                isUpper = TURN_UPPER;
            } else {
                isUpper = TURN_LOWER;
            }
        }

        // The pn margin cells at each end are overwritten with decaying noise. Each value is
        // random below the current cap, and the cap then drops to at most half of that value. With
        // max 100 the first cap is 20, and drawing 12 lowers the next cap to 6.
        float a = max * 0.2f;
        float last = a;

        // 两端逐渐衰减
        for (int i = pn - 1; i >= 0; i--) {
            // This end is filled from the inside out, so the values shrink toward index 0.
            arr[i] = random.nextFloat() * last;
            last = Math.min(last, arr[i] / 2f);
        }

        // This end is filled from the inside out toward the last index, with a starting again from
        // the same 0.2·max cap.
        for (int i = arr.length - pn; i < arr.length; i++) {
            arr[i] = random.nextFloat() * a;
            a = Math.min(a, arr[i] / 2f);
        }
    }
}
