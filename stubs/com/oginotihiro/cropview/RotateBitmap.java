// Stand-in for CropView's RotateBitmap (com.oginotihiro.cropview): a bitmap and the rotation (degrees) to show it with.
package com.oginotihiro.cropview;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class RotateBitmap {
    private final Bitmap bitmap;
    private final int rotation;

    public RotateBitmap(Bitmap bitmap, int rotation) {
        this.bitmap = bitmap;
        this.rotation = rotation % 360;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getRotation() {
        return rotation;
    }

    /** The bitmap turned upright. */
    Bitmap rotated() {
        if (bitmap == null || rotation == 0) {
            return bitmap;
        }
        Matrix m = new Matrix();
        m.postRotate(rotation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }
}
