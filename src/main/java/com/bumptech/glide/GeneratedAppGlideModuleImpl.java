/*
 * Bridges Glide's startup to one WemeetAppGlideModule: Glide calls applyOptions,
 * registerComponents and isManifestParsingEnabled here, and each call is forwarded unchanged to
 * that module. No module class is excluded, and the request-manager factory builds GlideRequests
 * instances.
 */
package com.bumptech.glide;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.zennora.mask.comm.glide.GlideRequests;
import com.zennora.mask.comm.glide.WemeetAppGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * Written by hand as Glide's annotation processor would generate it for the app's @GlideModule
 * (no processor runs in this build): Glide finds it by name and applies WemeetAppGlideModule.
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    /**
     * One instance for the life of this object, so options and registrations go to the same
     * module.
     */
    private final WemeetAppGlideModule appGlideModule = new WemeetAppGlideModule();

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        // Empty, so no module class is left out of those Glide would otherwise apply.
        return Collections.emptySet();
    }

    @NonNull
    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return new RequestManagerRetriever.RequestManagerFactory() {
            @NonNull
            @Override
            public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                                        @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
                // Callers can treat managers from this factory as GlideRequests because of this
                // line; the four arguments pass straight to RequestManager.
                return new GlideRequests(glide, lifecycle, treeNode, context);
            }
        };
    }
}
