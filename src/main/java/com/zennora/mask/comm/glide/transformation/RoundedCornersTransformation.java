package com.zennora.mask.comm.glide.transformation;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;
import java.util.Arrays;

/**
 * Rounds a bitmap's corners, each with its own radius (px), inside a transparent margin of border px.
 */
public class RoundedCornersTransformation extends BitmapTransformation {

    private static final String ID = "com.zennora.mask.comm.glide.transformation.RoundedCornersTransformation";

    private final float[] radii;
    private final int border;

    public RoundedCornersTransformation(int radius, int border) {
        this(radius, radius, radius, radius, border);
    }

    public RoundedCornersTransformation(int leftTop, int rightTop, int rightBottom, int leftBottom, int border) {
        radii = new float[]{leftTop, leftTop, rightTop, rightTop, rightBottom, rightBottom, leftBottom, leftBottom};
        this.border = border;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        result.setHasAlpha(true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Path path = new Path();
        path.addRoundRect(new RectF(border, border, width - border, height - border), radii, Path.Direction.CW);
        new Canvas(result).drawPath(path, paint);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoundedCornersTransformation && border == ((RoundedCornersTransformation) o).border
                && Arrays.equals(radii, ((RoundedCornersTransformation) o).radii);
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + 31 * Arrays.hashCode(radii) + border;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((ID + Arrays.toString(radii) + border).getBytes(CHARSET));
    }
}
