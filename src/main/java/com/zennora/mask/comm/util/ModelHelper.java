/*
 * getModel checks the static map first and asks ARouter only on a miss, storing whatever comes
 * back.
 */
package com.zennora.mask.comm.util;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.alibaba.android.arouter.launcher.ARouter;

import java.util.HashMap;

/**
 * Looks up IProvider services through ARouter and caches them by class name.
 */

public class ModelHelper {
    private static HashMap<String, IProvider> providerCache = new HashMap<>();

    public static <T extends IProvider> T getModel(Class<T> clazz) {

        String key = clazz.getName();
        IProvider provider = providerCache.get(key);

        // A null provider is stored but never reused, because only a non-null entry
        // short-circuits; each later call navigates again.
        if (provider != null) {
            return (T)provider;
        }

        provider = ARouter.getInstance().navigation(clazz);
        providerCache.put(key, provider);

        return (T)provider;
    }

}
