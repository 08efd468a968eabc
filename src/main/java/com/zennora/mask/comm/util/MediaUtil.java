/*
 * Resolves the app's storage folders, creating them on demand, and offers helpers to format byte
 * counts, clear and size caches, name new video files and read a media file's duration or
 * thumbnail. Long-lived folders (crash, log, media, local media) sit under an external root, which
 * falls back to the cache root when storage is unmounted or the root cannot be created. The four
 * cache folders sit under the cache root. Every folder getter goes through getDir, so merely
 * asking for a folder creates it. clearCache and getCacheSize work over the same four cache
 * folders.
 */
package com.zennora.mask.comm.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;
import com.zennora.mask.comm.BaseApplication;
import com.zennora.mask.comm.bean.User;
import com.zennora.mask.comm.config.Constants;
import com.zennora.mask.comm.network.NetworkParams;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;

public class MediaUtil {

    /**
     * Wraps the long and delegates; negative counts fall through to the sub-megabyte branch and
     * print as "0 MB".
     */
    public static String byteCountToDisplaySize(long l) {
        return byteCountToDisplaySize(BigInteger.valueOf(l));
    }

    public static String byteCountToDisplaySize(BigInteger bigInteger) {
        String displaySize;
        // Picks the largest binary unit whose truncated quotient is above zero, so 1,610,612,736
        // bytes (1.5 GiB) gives 1 and prints "1 GB"; every branch above megabytes drops the
        // fraction.
        BigInteger divide = bigInteger.divide(FileUtils.ONE_EB_BI);
        BigInteger bigInteger2 = BigInteger.ZERO;
        StringBuilder sb;
        if (divide.compareTo(bigInteger2) > 0) {
            sb = new StringBuilder();
            sb.append(bigInteger.divide(FileUtils.ONE_EB_BI));
            sb.append(" EB");
        } else if (bigInteger.divide(FileUtils.ONE_PB_BI).compareTo(bigInteger2) > 0) {
            sb = new StringBuilder();
            sb.append(bigInteger.divide(FileUtils.ONE_PB_BI));
            sb.append(" PB");
        } else if (bigInteger.divide(FileUtils.ONE_TB_BI).compareTo(bigInteger2) > 0) {
            sb = new StringBuilder();
            sb.append(bigInteger.divide(FileUtils.ONE_TB_BI));
            sb.append(" TB");
        } else if (bigInteger.divide(FileUtils.ONE_GB_BI).compareTo(bigInteger2) > 0) {
            sb = new StringBuilder();
            sb.append(bigInteger.divide(FileUtils.ONE_GB_BI));
            sb.append(" GB");
        } else if (bigInteger.divide(FileUtils.ONE_MB_BI).compareTo(bigInteger2) > 0) {
            sb = new StringBuilder();
            sb.append(bigInteger.divide(FileUtils.ONE_MB_BI));
            sb.append(" MB");
        } else {
            // Below one megabyte the count becomes a one-decimal fraction: 524,288 bytes is 0.5
            // and prints "0.5 MB", while 1,000 bytes rounds to "0.0 MB".
            float longValue = bigInteger.longValue() / FileUtils.ONE_MB_BI.floatValue();
            // Zero and negative counts return early, so they print "0 MB" rather than "0.0 MB".
            if (Float.compare(longValue, 0.0F) <= 0) {
                return "0 MB";
            }
            displaySize = new DecimalFormat("0.0").format(longValue);
            sb = new StringBuilder();
            sb.append(displaySize);
            sb.append(" MB");
        }
        return sb.toString();
    }

    public static void clearCache() {
        // One try block covers all four folders, so an exception from one cleanDirectory call
        // skips the folders after it.
        try {
            FileUtils.cleanDirectory(getVideoCacheDir());
            FileUtils.cleanDirectory(getAudioCacheDir());
            FileUtils.cleanDirectory(getMusicCacheDir());
            FileUtils.cleanDirectory(getImageCacheDir());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static File getCrashDir() {
        return getDir(getExteranlRoot(), Constants.CRASH);
    }

    public static File createNewVideoFile() {
        File mediaDir = getMediaDir();
        if (mediaDir == null) {
            return null;
        }
        // The name is the current time to the second, so a second call within the same second
        // finds the file already present and returns it without creating a new one.
        File outputFile = new File(mediaDir, (new SimpleDateFormat("yyyyMMdd_HHmmss")).format(new Date()) + ".mp4");
        if (!outputFile.exists()) {
            try {
                // If creation fails, the IOException is printed and null returned, so callers get
                // either an existing file or null.
                outputFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return outputFile;
    }

    public static int getDuration(String str) {
        // The string is parsed as a Uri and resolved through the application context rather than
        // used as a raw path.
        Uri parse = Uri.parse(str);
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        int i = 0;
        try {
            mediaMetadataRetriever.setDataSource(BaseApplication.getInstance(), parse);
            // The duration key holds milliseconds as text; if it is absent or any step throws, the
            // method returns 0 and logs the input string.
            String extractMetadata = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (extractMetadata != null) {
                i = Integer.parseInt(extractMetadata);
            }
        } catch (Exception e) {
            Logger.d((Object) str);
            e.printStackTrace();
        } finally {
            try {
                // release runs in finally so the retriever is freed on both success and failure;
                // its own errors are only printed.
                mediaMetadataRetriever.release();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return i;
    }

    public static long getCacheSize() {
        // Adds up the sizes of the same four cache folders that clearCache empties.
        return 0 + WeMeetFileUtils.sizeOfDirectory(getVideoCacheDir()) + WeMeetFileUtils.sizeOfDirectory(getAudioCacheDir()) + WeMeetFileUtils.sizeOfDirectory(getMusicCacheDir()) + WeMeetFileUtils.sizeOfDirectory(getImageCacheDir());
    }

    public static File getLogDir() {
        return getDir(getExteranlRoot(), Constants.LOG);
    }

    public static File getMediaDir() {
        return getDir(getExteranlRoot(), Constants.MEDIA_DIR);
    }

    public static File getAudioCacheDir() {
        return getDir(getCacheRoot(), Constants.AUDIO_DIR);
    }

    public static File getVideoCacheDir() {
        return getDir(getCacheRoot(), Constants.VIDEO_DIR);
    }

    public static File getMusicCacheDir() {
        return getDir(getCacheRoot(), Constants.MUSIC_DIR);
    }

    public static File getImageCacheDir() {
        return getDir(getCacheRoot(), Constants.IMAGE_DIR);
    }

    public static File getLocalMediaDir() {
        // When a user with a non-empty uid is present, a per-user subfolder named by that uid is
        // used; otherwise the shared folder is returned.
        File dir = getDir(getExteranlRoot(), Constants.LOCAL_VIDEO_DIR);
        User user = NetworkParams.getUser();
        return (user == null || TextUtils.isEmpty(user.getUid())) ? dir : getDir(dir, user.getUid());
    }

    public static String getWebVideoPathByName(String webstr) {
        File videoCacheDir = getVideoCacheDir();
        if (videoCacheDir != null) {
            // webstr is appended with no separator, so the result lies inside the cache folder
            // only when webstr begins with "/".
            return videoCacheDir.getAbsolutePath() + webstr;
        }
        return "/sdcard/" + webstr;
    }

    private static File getExteranlRoot() {
        if (isSDCardMounted()) {
            // The root constant is joined to the storage path as a string, and the folder is used
            // only if it exists or mkdirs succeeds; otherwise everything under this root moves to
            // the cache root.
            File dir = new File(Environment.getExternalStorageDirectory() + Constants.APP_SD_ROOT_DIR);
            if (dir.exists() || dir.mkdirs()) {
                return dir;
            }
        }
        return getCacheRoot();
    }

    private static File getCacheRoot() {
        // Prefers the app-specific external cache, which can be null when shared storage is
        // unavailable, and otherwise uses internal cache storage.
        File cacheDir = BaseApplication.getInstance().getExternalCacheDir();
        if (cacheDir == null || !cacheDir.exists()) {
            return BaseApplication.getInstance().getCacheDir();
        }
        return cacheDir;
    }

    private static File getDir(File parent, String name) {
        File dir = new File(parent, name);
        if (!dir.exists()) {
            // The mkdirs result is not checked, so the returned File may name a folder that does
            // not exist.
            dir.mkdirs();
        }
        return dir;
    }

    public static boolean isSDCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static Bitmap getVideoThumbnail(String filepath) throws IOException {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(filepath);
            // Takes a frame near the 1 ms mark (1,000 microseconds); any failure returns null
            // after release has run.
            return media.getFrameAtTime(TimeUnit.MILLISECONDS.toMicros(1L));
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                media.release();
            } catch (RuntimeException ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }
}
