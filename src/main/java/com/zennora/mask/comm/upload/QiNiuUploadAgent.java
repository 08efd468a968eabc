package com.zennora.mask.comm.upload;

import com.qiniu.android.b.d;
import com.qiniu.android.c.a;
import com.qiniu.android.c.e;
import com.qiniu.android.c.g;
import com.qiniu.android.c.i;
import com.qiniu.android.c.k;
import com.qiniu.android.c.l;
import com.zennora.mask.comm.util.AppLog;

import java.util.HashMap;
import java.util.Map;

public class QiNiuUploadAgent {
    private static final String TAG = "QiNiuUploadAgent";
    private static k mUploadManager;

    /**
     * Called once through getUploadManager. 64 * 1024 = 65536 and 256 * 1024 = 262144.
     */
    private static k createUploadManager() {
        a.a_2 builder = new a.a_2();
        builder.e = 64 * 1024;
        builder.f = 256 * 1024;
        builder.g = 60;
        builder.h = 60;
        builder.a = d.a_4;
        builder.b = new RecorderAgent();
        a config = builder.a();
        return new k(config);
    }

    public static l createUploadOptions(String key, String url,
            i progressHandler) {
        AppLog.i(TAG, "UploadOptions createUploadOptions key=" + key + ",url=" + url);
        // A null handler is replaced with one that only logs, so the options always carry a
        // handler.
        if (progressHandler == null) {
            progressHandler = new i() {

                @Override
                public void progress(String key, double percent) {
                    AppLog.i(TAG, "UploadOptions progress key=" + key + ",v=" + percent);
                }
            };
        }
        // The cancel check always answers false, so uploads using these options cannot be
        // cancelled through it.
        return new l(true, progressHandler, new g() {

            @Override
            public boolean isCancelled() {
                return false;
            }
        });
    }

    /**
     * The second check inside the lock means concurrent first calls create only one instance.
     */
    public static k getUploadManager() {
        if (mUploadManager == null) {
            synchronized (QiNiuUploadAgent.class) {
                if (mUploadManager == null) {
                    mUploadManager = createUploadManager();
                }
            }
        }
        return mUploadManager;
    }

    /**
     * Records are kept in memory only, so they are lost when the process ends.
     */
    public static class RecorderAgent implements e {

        private Map<String, byte[]> recorder = new HashMap<>();

        @Override
        public void del(String key) {
            recorder.remove(key);
        }

        @Override
        public byte[] get(String key) {
            byte[] data = recorder.get(key);
            // A missing key yields an empty array, never null.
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
