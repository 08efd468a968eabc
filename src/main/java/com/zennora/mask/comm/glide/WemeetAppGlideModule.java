/*
 * Configures Glide for the app once, when Glide initialises: default memory sizing, a disk cache
 * in an "image" folder that prefers external cache storage at Glide's default size, and a default
 * decode format chosen from the device's memory state. Manifest module parsing is turned off.
 * registerComponents adds nothing beyond the base class.
 */
package com.zennora.mask.comm.glide;

import android.app.ActivityManager;
import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.ExternalPreferredCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;
import com.zennora.mask.comm.util.AppLog;

@GlideModule
public class WemeetAppGlideModule extends AppGlideModule {

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        super.applyOptions(context, builder);

        MemorySizeCalculator calculator = new MemorySizeCalculator.Builder(context).build();
        builder.setMemorySizeCalculator(calculator);

        // ARGB_8888 uses 4 bytes per pixel with alpha. When the system reports low memory at
        // setup, RGB_565 halves that to 2 bytes with no alpha. The check runs only once, so later
        // changes in memory don't change the format.
        DecodeFormat defaultFormat = DecodeFormat.PREFER_ARGB_8888;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo myMemoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(myMemoryInfo);

        if (myMemoryInfo.lowMemory) {
            defaultFormat = DecodeFormat.PREFER_RGB_565;
        }
        builder.setDefaultRequestOptions(new RequestOptions().format(defaultFormat));
        builder.setDiskCache(new ExternalPreferredCacheDiskCacheFactory(context, "image",
                DiskCache.Factory.DEFAULT_DISK_CACHE_SIZE));

        AppLog.e("ljj", "bitmapPoolSize: " + calculator.getBitmapPoolSize());
        AppLog.e("ljj", "lowMemory: " + myMemoryInfo.lowMemory);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        super.registerComponents(context, glide, registry);
    }

    /**
     * Glide then loads no modules declared in the manifest, only this annotated one.
     */
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
