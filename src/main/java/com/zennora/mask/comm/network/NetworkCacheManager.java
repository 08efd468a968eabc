/*
 * A lazily created singleton that stores serialized responses in a DiskLruCache in the "responses"
 * folder of the app cache directory. A request object becomes a JSON key and a response a JSON
 * value. The string entry points pass the key through StringUtil.md5, so put and get for the same
 * request reach the same entry. If the folder has no more than 10 MB of usable space, or opening
 * fails, no cache exists: every get returns null and every put does nothing.
 */
package com.zennora.mask.comm.network;

import android.content.Context;

import com.bumptech.glide.disklrucache.DiskLruCache;
import com.alibaba.fastjson.JSON;
import com.zennora.mask.comm.BaseApplication;
import com.zennora.mask.comm.util.AppInfoUtils;
import com.zennora.mask.comm.util.AppLog;
import com.zennora.mask.comm.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import org.apache.commons.io.IOUtils;

/**
 * networking 缓存管理
 */

public final class NetworkCacheManager {
    public static final String TAG = "NetworkCacheManager";
    private static final String CACHE_DIR = "responses";
    private static final int DISK_CACHE_INDEX = 0;
    private static final int DISK_VALUE_COUNT = 1;//每个键对应值的数量
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes; this is also the free space that must be exceeded
     * before the cache is opened.
     */
    private static final long DISK_CACHE_SIZE = 10 * 1024 * 1024;//缓存大小10M
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile NetworkCacheManager mNetworkCacheManager;
    private DiskLruCache mDiskLruCache;

    private NetworkCacheManager() {
        File diskCacheDir = getDiskCacheDir(BaseApplication.getInstance(), CACHE_DIR);
        if (!diskCacheDir.exists()) {
            AppLog.d(TAG, "!diskCacheDir.exists() --- diskCacheDir.mkdirs()=" + diskCacheDir.mkdirs());
        }
        if (diskCacheDir.getUsableSpace() > DISK_CACHE_SIZE) {
            //创建DiskLruCache实例，初始化缓存数据
            try {
                // The version code is passed as the cache's app version; DiskLruCache discards
                // existing entries when it is opened with a different version, so after an app
                // update the cache starts empty.
                mDiskLruCache = DiskLruCache.open(diskCacheDir, AppInfoUtils.getCurrentVersionCode(BaseApplication.getInstance()), DISK_VALUE_COUNT, DISK_CACHE_SIZE);
                AppLog.d(TAG, "mDiskLruCache created");
            } catch (IOException e) {
                // On failure mDiskLruCache stays null, and the cache stays off for the process
                // because the singleton is never rebuilt.
                e.printStackTrace();
            }
        }
    }

    private File getDiskCacheDir(Context context, String dir) {
        String cachePath = context.getCacheDir().getPath();
        return new File(cachePath + File.separator + dir);
    }

    public static NetworkCacheManager getInstance() {
        if (mNetworkCacheManager == null) {
            synchronized (NetworkCacheManager.class) {
                if (mNetworkCacheManager == null) {
                    mNetworkCacheManager = new NetworkCacheManager();
                }
            }
        }
        return mNetworkCacheManager;
    }

    /**
     * request 为 key
     */
    private String getKey(BaseRequest request) {
        // Every serialized field of the request is part of the key, so requests differing in any
        // such field get separate entries; fastjson skips transient fields by default, so
        // BaseRequest's cache settings don't change the key.
        return JSON.toJSONString(request);
    }

    /**
     * response 为 value
     */
    private String getValue(Object response) {
        return JSON.toJSONString(response);
    }

    /**
     * 根据请求获取缓存
     */
    public final String getCache(BaseRequest request) {
        if (request == null) {
            return null;
        }
        return getCache(getKey(request));
    }

    /**
     * 根据 key 获取缓存
     */
    public final String getCache(String key) {
        if (mDiskLruCache == null)
            return null;

        //从缓存中获取数据
        try {
            // A null snapshot means no entry; any exception from the cache is printed and treated
            // as a miss.
            DiskLruCache.Value snapshot = mDiskLruCache.get(StringUtil.md5(key));

            if (snapshot != null) {
                return snapshot.getString(DISK_CACHE_INDEX);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 缓存数据
     */
    public final void putCache(BaseRequest request, Object response) {
        if (request == null || response == null) {
            return;
        }
        putCache(getKey(request), getValue(response));
    }

    /**
     * 缓存数据
     */
    public final void putCache(String key, String value) {
        if (mDiskLruCache == null)
            return;
        try {
            //根据 key 获取编辑器
            final DiskLruCache.Editor edit = mDiskLruCache.edit(StringUtil.md5(key));
            //往缓存中写入数据
            if (edit != null) {
                OutputStreamWriter outputStreamWriter = null;
                // If the write throws, the edit is aborted and the outer catch swallows the error.
                try {
                    outputStreamWriter = new OutputStreamWriter(new FileOutputStream(edit.getFile(DISK_CACHE_INDEX)), "UTF-8");
                    outputStreamWriter.write(value);
                } catch (IOException e) {
                    edit.abort();
                    throw e;
                } finally {
                    // The finally block closes the writer before commit, so the bytes are flushed
                    // to the file that commit publishes.
                    IOUtils.closeQuietly(outputStreamWriter);
                }
                //写操作提交commit()方法
                edit.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
