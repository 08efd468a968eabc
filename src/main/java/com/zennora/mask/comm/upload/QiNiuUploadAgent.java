/*
 * Provides one lazily built, shared Qiniu UploadManager and the per-upload options. Uploads over
 * 256 KiB are chunked, with 60-second timeouts and an in-memory resume recorder. The zone is
 * either zone0 or a host taken from a system property. createUploadOptions logs progress when no
 * handler is given and enables a CRC check. Its cancellation signal always returns false.
 */
package com.zennora.mask.comm.upload;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.Recorder;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.zennora.mask.comm.util.AppLog;

import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;

public class QiNiuUploadAgent {
    private static final String TAG = "QiNiuUploadAgent";
    /**
     * Volatile so the double-checked locking in getUploadManager publishes a fully built manager
     * to other threads.
     */
    private static volatile UploadManager mUploadManager;

    private static UploadManager createUploadManager() {
        Configuration.Builder builder = new Configuration.Builder();
        // Chunks are 64 KiB; files above the 256 KiB threshold are uploaded in chunks.
        builder.chunkSize(64 * 1024);
        builder.putThreshhold(256 * 1024);
        builder.connectTimeout(60);
        builder.responseTimeout(60);
        // mask.server (e.g. http://127.0.0.1:8080/) sends uploads to that host instead.
        HttpUrl server = System.getProperty("mask.server") == null ? null : HttpUrl.get(System.getProperty("mask.server"));
        builder.zone(server != null ? new FixedZone(new String[]{server.host() + ":" + server.port()}) : FixedZone.zone0);
        // Resume records live only in this manager's memory and are lost when the process ends.
        builder.recorder(new RecorderAgent());
        Configuration config = builder.build();
        return new UploadManager(config);
    }

    public static UploadOptions createUploadOptions(String key, String url,
            UpProgressHandler progressHandler) {
        AppLog.i(TAG, "UploadOptions createUploadOptions key=" + key + ",url=" + url);
        if (progressHandler == null) {
            progressHandler = new UpProgressHandler() {

                @Override
                public void progress(String key, double percent) {
                    AppLog.i(TAG, "UploadOptions progress key=" + key + ",v=" + percent);
                }
            };
        }
        // Arguments: no extra params, no MIME type, CRC check on, then progress and cancellation.
        // Because isCancelled returns false, these options never cancel an upload.
        return new UploadOptions(null, null, true, progressHandler, new UpCancellationSignal() {

            @Override
            public boolean isCancelled() {
                return false;
            }
        });
    }

    public static UploadManager getUploadManager() {
        if (mUploadManager == null) {
            synchronized (QiNiuUploadAgent.class) {
                // Checked again under the lock so two racing first callers create only one
                // manager.
                if (mUploadManager == null) {
                    mUploadManager = createUploadManager();
                }
            }
        }
        return mUploadManager;
    }

    public static class RecorderAgent implements Recorder {

        private Map<String, byte[]> recorder = new HashMap<>();

        @Override
        public void del(String key) {
            recorder.remove(key);
        }

        @Override
        public byte[] get(String key) {
            byte[] data = recorder.get(key);
            // An unknown key yields an empty array rather than null.
            if (data == null) {
                data = new byte[0];
            }
            return data;
        }

        @Override
        public void set(String key, byte[] data) {
            recorder.put(key, data);
        }

    }
}
