/*
 * Crops the centred square of a bitmap into a circle and can stroke a border of a given colour
 * around it. equals, hashCode and updateDiskCacheKey all depend on the border width and colour, so
 * transformations with the same border share memory and disk cache entries. The output bitmap
 * comes from the BitmapPool given at construction, not the pool passed to transform.
 */
package com.zennora.mask.comm.glide.transformation;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class CropCircleTransformation extends BitmapTransformation {

    private static final String ID = "com.zennora.mask.comm.glide.transformation.CropCircleTransformation";
    private static final byte[] ID_BYTES = CropCircleTransformation.class.getName().getBytes(CHARSET);

    private float mBorderWidth;
    private Paint mBorderPaint;
    private BitmapPool mBitmapPool;

    public CropCircleTransformation(Context context, int borderWidthDp, int borderColor) {
        this(Glide.get(context).getBitmapPool());

        // Converts dp to pixels with the system density: 2 dp at density 3.0 gives 6 px, which is
        // also the stroke width.
        mBorderWidth = borderWidthDp * Resources.getSystem().getDisplayMetrics().density;
        mBorderPaint = new Paint();
        mBorderPaint.setDither(true);
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setColor(borderColor);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(mBorderWidth);
    }

    /**
     * With no border paint the width stays 0, so the circle fills the whole square and no border
     * is drawn.
     */
    public CropCircleTransformation(BitmapPool mBitmapPool) {
        this.mBitmapPool = mBitmapPool;
    }

    /**
     * Two instances are equal when their borders match. This matches the hashCode and disk cache
     * key.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof CropCircleTransformation) {
            CropCircleTransformation other = (CropCircleTransformation) o;
            return mBorderWidth == other.mBorderWidth && borderColor() == other.borderColor()
                    && (mBorderPaint == null) == (other.mBorderPaint == null);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + 31 * (Float.floatToIntBits(mBorderWidth) + 31 * borderColor());
    }

    private int borderColor() {
        return mBorderPaint == null ? 0 : mBorderPaint.getColor();
    }

    @Override
    public Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform,
                            int outWidth, int outHeight) {

        int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
        // Example: a 300x200 source gives size 200 and offsets 50 and 0, so the shader shifts 50
        // px left to centre the crop.
        int halfWidth = (toTransform.getWidth() - size) / 2;
        int halfHeight = (toTransform.getHeight() - size) / 2;

        // ARGB_8888 keeps the alpha channel, so the corners outside the circle can stay
        // transparent.
        Bitmap result = mBitmapPool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();

        BitmapShader shader = new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        if (halfWidth != 0 || halfHeight != 0) {
            Matrix matrix = new Matrix();
            matrix.setTranslate(-halfWidth, -halfHeight);
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);
        paint.setAntiAlias(true);

        float radius = size / 2f;
        // The circle is inset by half the border width so that a stroke centred on it stays inside
        // the bitmap. Size 200 and border 6 give radius 97, with the stroke spanning 94 to 100.
        canvas.drawCircle(radius, radius, radius - mBorderWidth / 2f, paint);

        if (mBorderPaint != null) {
            canvas.drawCircle(radius, radius, radius - mBorderWidth / 2f, mBorderPaint);
        }

        return result;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        if (mBorderPaint != null) {
            // Eight bytes: the 4-byte float width, then the 4-byte int colour. Borderless
            // instances add nothing beyond the ID.
            messageDigest.update(ByteBuffer.allocate(8).putFloat(mBorderWidth).putInt(borderColor()).array());
        }
    }
}
