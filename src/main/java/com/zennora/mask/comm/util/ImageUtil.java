package com.zennora.mask.comm.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.InputStream;

public class ImageUtil {

    /**
     * {width, height} of the image file, read from its header; {-1, -1} if it can't be decoded.
     */
    public static int[] getSizeFromPath(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * True when the file extension names an image type.
     */
    public static boolean isImage(Uri uri) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        String mime = extension == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        return mime != null && mime.startsWith("image/");
    }

    /**
     * True when the image can't be opened or its header can't be decoded.
     */
    public static boolean isImageBroken(Context context, Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            return true;
        }
        return options.outWidth <= 0 || options.outHeight <= 0;
    }
}
