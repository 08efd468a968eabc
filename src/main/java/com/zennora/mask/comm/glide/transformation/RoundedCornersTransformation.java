/*
 * Glide bitmap transformation that draws the source through a rounded-rect path onto a transparent
 * pooled bitmap of the same size. equals, hashCode and updateDiskCacheKey all cover the four radii
 * and the border, so Glide's caches keep different settings apart.
 */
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

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.Arrays;

/**
 * Rounds the corners of a bitmap, each with its own radius (px), leaving a transparent border (px)
 * around the picture.
 */
public class RoundedCornersTransformation extends BitmapTransformation {

    private static final byte[] ID_BYTES = RoundedCornersTransformation.class.getName().getBytes(CHARSET);

    private final int[] corners;
    private final int border;

    public RoundedCornersTransformation(int radius, int border) {
        this(radius, radius, radius, radius, border);
    }

    public RoundedCornersTransformation(int leftTop, int rightTop, int rightBottom, int leftBottom, int border) {
        // The order is top-left, top-right, bottom-right, bottom-left, which is the corner order
        // Path.addRoundRect expects.
        this.corners = new int[]{leftTop, rightTop, rightBottom, leftBottom};
        this.border = border;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        // Needed because the corners and the border are left unpainted and must stay transparent.
        result.setHasAlpha(true);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader is not shifted, so the border crops the source's outer pixels rather than
        // shrinking the picture.
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float[] radii = new float[8];
        for (int i = 0; i < 4; i++) {
            // Each corner gets equal x and y radii: corners {8, 8, 0, 0} give radii {8, 8, 8, 8,
            // 0, 0, 0, 0}, rounding the top and leaving the bottom square.
            radii[2 * i] = radii[2 * i + 1] = corners[i];
        }
        Path path = new Path();
        // A 100x80 source with border 2 gives the rect (2, 2, 98, 78).
        path.addRoundRect(new RectF(border, border, width - border, height - border), radii, Path.Direction.CW);
        new Canvas(result).drawPath(path, paint);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoundedCornersTransformation && border == ((RoundedCornersTransformation) o).border
                && Arrays.equals(corners, ((RoundedCornersTransformation) o).corners);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(corners) * 31 + border;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // 20 bytes hold the five ints at 4 bytes each.
        messageDigest.update(ByteBuffer.allocate(20).putInt(corners[0]).putInt(corners[1]).putInt(corners[2])
                .putInt(corners[3]).putInt(border).array());
    }
}
