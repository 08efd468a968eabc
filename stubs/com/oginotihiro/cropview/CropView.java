// Stand-in for CropView (com.oginotihiro.cropview.CropView): shows an image under a frame of the wanted aspect ratio;
// the user drags and pinches the image, and getOutput() cuts out what lies inside the frame.
package com.oginotihiro.cropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Keeps one matrix from bitmap to view coordinates. fit() centres a frame of aspectX:aspectY and
 * scales the image to cover it. Drags and pinches post onto that matrix, and keepFrameCovered()
 * pulls the image back over the frame. getOutput() maps the frame through the inverse matrix to
 * cut from the rotated bitmap. sourceUri, exifRotation and sampleSize are only stored here.
 */
public class CropView extends View {
    /** The image's source, its aspect ratio wish, EXIF rotation and decode sample size, as the caller found them. */
    public Uri sourceUri;
    public int aspectX = 1;
    public int aspectY = 1;
    public int exifRotation;
    public int sampleSize = 1;

    private final Matrix matrix = new Matrix();
    private final RectF frame = new RectF();
    private final Paint shade = new Paint();
    private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;
    private Bitmap bitmap;
    private float lastX;
    private float lastY;

    public CropView(Context context) {
        this(context, null);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shade.setColor(Color.argb(150, 0, 0, 0));
        border.setColor(Color.WHITE);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                keepFrameCovered();
                return true;
            }
        });
    }

    public void setImageRotateBitmap(RotateBitmap rotateBitmap) {
        bitmap = rotateBitmap == null ? null : rotateBitmap.rotated();
        fit();
    }

    /** What lies inside the frame, cut from the shown image; null when there is none. */
    public Bitmap getOutput() {
        if (bitmap == null || frame.isEmpty()) {
            return null;
        }
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        RectF r = new RectF(frame);
        inverse.mapRect(r);
        int left = Math.max(0, Math.round(r.left));
        int top = Math.max(0, Math.round(r.top));
        int width = Math.min(bitmap.getWidth() - left, Math.round(r.width()));
        int height = Math.min(bitmap.getHeight() - top, Math.round(r.height()));
        if (width <= 0 || height <= 0) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    /** Centers the frame (90% of the view at most) and scales the image to cover it. */
    private void fit() {
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) {
            return;
        }
        float ratio = (float) Math.max(1, aspectX) / Math.max(1, aspectY);
        float fw = w * 0.9f;
        float fh = fw / ratio;
        if (fh > h * 0.9f) {
            fh = h * 0.9f;
            fw = fh * ratio;
        }
        frame.set((w - fw) / 2, (h - fh) / 2, (w + fw) / 2, (h + fh) / 2);
        matrix.reset();
        if (bitmap != null) {
            float scale = Math.max(fw / bitmap.getWidth(), fh / bitmap.getHeight());
            matrix.postScale(scale, scale);
            matrix.postTranslate((w - bitmap.getWidth() * scale) / 2, (h - bitmap.getHeight() * scale) / 2);
        }
        invalidate();
    }

    /** Keeps the image at least as large as the frame and over all of it. */
    private void keepFrameCovered() {
        if (bitmap == null) {
            return;
        }
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(image);
        float grow = Math.max(frame.width() / image.width(), frame.height() / image.height());
        if (grow > 1f) {
            matrix.postScale(grow, grow, frame.centerX(), frame.centerY());
            image.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            matrix.mapRect(image);
        }
        float dx = image.left > frame.left ? frame.left - image.left : image.right < frame.right ? frame.right - image.right : 0;
        float dy = image.top > frame.top ? frame.top - image.top : image.bottom < frame.bottom ? frame.bottom - image.bottom : 0;
        matrix.postTranslate(dx, dy);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepFrameCovered();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, matrix, null);
        }
        if (!frame.isEmpty()) {
            Path outside = new Path();
            outside.setFillType(Path.FillType.EVEN_ODD);
            outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            outside.addRect(frame, Path.Direction.CW);
            canvas.drawPath(outside, shade);
            canvas.drawRect(frame, border);
        }
    }
}
