package com.zennora.mask.comm.glide;

import android.app.ActivityManager;
import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.Registry;
import com.bumptech.glide.b.a;
import com.bumptech.glide.e;
import com.bumptech.glide.f;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.b.j;
import com.bumptech.glide.request.g;
import com.zennora.mask.comm.util.AppLog;

public class WemeetAppGlideModule extends a {

    @Override
    public void applyOptions(@NonNull Context context, @NonNull f builder) {
        super.applyOptions(context, builder);

        j calculator = builder.b = new j.a(context).a();

        // Memory state is read only once, here. On low memory, bitmaps decode as RGB_565, which
        // uses two bytes per pixel and no alpha instead of four.
        DecodeFormat defaultFormat = DecodeFormat.PREFER_ARGB_8888;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo myMemoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(myMemoryInfo);

        if (myMemoryInfo.lowMemory) {
            defaultFormat = DecodeFormat.PREFER_RGB_565;
        }
        builder.c = new g().format(defaultFormat);
        builder.a_4 = new com.bumptech.glide.load.engine.b.f(context, "image");

        AppLog.e("ljj", "bitmapPoolSize: " + calculator.a);
        AppLog.e("ljj", "lowMemory: " + myMemoryInfo.lowMemory);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull e glide, @NonNull Registry registry) {
        super.registerComponents(context, glide, registry);
    }

    /**
     * Returning false stops Glide from also scanning the manifest for module declarations.
     */
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
