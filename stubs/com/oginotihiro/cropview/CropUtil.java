// Stand-in for CropView's CropUtil (com.oginotihiro.cropview): file, EXIF rotation, sampling and saving helpers for
// cropping an image given by Uri.
package com.oginotihiro.cropview;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropUtil {
    private static final int MAX_SIDE = 2048;

    /** The file behind a file: or media content: Uri, or null. */
    public static File getFromMediaUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    String path = cursor.getString(0);
                    return path == null ? null : new File(path);
                }
            } catch (RuntimeException ignored) {
                // not a media store Uri
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /** Degrees the image in the file must be turned to stand upright (0 when unknown). */
    public static int getExifRotation(File file) {
        if (file == null) {
            return 0;
        }
        try {
            return degrees(new ExifInterface(file.getAbsolutePath()));
        } catch (IOException e) {
            return 0;
        }
    }

    /** Degrees the image behind the Uri must be turned to stand upright (0 when unknown). */
    public static int getExifRotation(Context context, Uri uri) {
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            return in == null ? 0 : degrees(new ExifInterface(in));
        } catch (IOException | RuntimeException e) {
            return 0;
        } finally {
            closeSilently(in);
        }
    }

    private static int degrees(ExifInterface exif) {
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /** A power-of-two sample size that keeps the decoded image's longer side within 2048 px. */
    public static int calculateBitmapSampleSize(Context context, Uri uri) throws IOException {
        InputStream in = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            closeSilently(in);
        }
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize <<= 1;
        }
        return sampleSize;
    }

    public static void closeSilently(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException ignored) {
            // nothing to do
        }
    }

    /** Writes the bitmap as JPEG to the Uri. */
    public static void saveOutput(Context context, Uri uri, Bitmap bitmap) {
        OutputStream out = null;
        try {
            out = context.getContentResolver().openOutputStream(uri);
            if (out != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + uri, e);
        } finally {
            closeSilently(out);
        }
    }
}
