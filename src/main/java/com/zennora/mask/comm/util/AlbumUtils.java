/*
 * Supports a photo flow with two helpers: one formats the current time as a string, and the other
 * launches a camera app that writes its picture into a given file.
 */
package com.zennora.mask.comm.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AlbumUtils {


    /**
     * 获取当前时间
     */
    public static String getNowDateTime(String formatStr) {
        // The pattern uses SimpleDateFormat syntax in the device's default locale, and each call
        // builds a new formatter.
        SimpleDateFormat sdf = new SimpleDateFormat(formatStr, Locale.getDefault());
        return sdf.format(new Date(System.currentTimeMillis()));
    }

    public static void startCamera(Activity context, int requestCode, File photoFile) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // When no installed app handles image capture, the method returns without launching
        // anything or telling the caller.
        if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
            Uri photoURI = Uri.fromFile(photoFile);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                photoURI = FileProvider.getUriForFile(context, "com.zennora.mask.fileprovider", photoFile);
            }
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            // The result arrives in the activity's onActivityResult under requestCode, and the
            // camera writes the image to photoFile.
            context.startActivityForResult(takePictureIntent, requestCode);
        }
    }
}
