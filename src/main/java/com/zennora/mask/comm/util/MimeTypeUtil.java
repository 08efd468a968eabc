/*
 * Maps a URL or path to a MIME type by its extension through the platform MimeTypeMap, and turns
 * that type into a localized image, video or audio label.
 */
package com.zennora.mask.comm.util;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.zennora.mask.comm.BaseApplication;
import com.zennora.mask.comm.R;

public class MimeTypeUtil {


    public static String getMimeType(String url) {
        String mimeType = null;
        // An unknown or missing extension leaves the result null.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null)
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return mimeType;
    }

    public static String getMimeTypeDisplayName(String url) {
        String mimeTypeName = "";
        String mimeType = getMimeType(url);
        // Only the top-level type prefix is checked, so "image/png" gets the image label; any
        // other type, or none, yields an empty string.
        if (!TextUtils.isEmpty(mimeType)) {
            if (mimeType.startsWith("image")) {
                mimeTypeName = BaseApplication.getInstance().getString(R.string.mime_image);
            }
            if (mimeType.startsWith("video")) {
                mimeTypeName = BaseApplication.getInstance().getString(R.string.mime_video);
            }
            if (mimeType.startsWith("audio")) {
                mimeTypeName = BaseApplication.getInstance().getString(R.string.mime_audio);
            }
        }
        return mimeTypeName;
    }
}
