package com.zennora.mask;

import dalvik.system.DexFile;

import java.io.File;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Set;
import java.util.TreeSet;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host set-up: Robolectric has no dex, so ARouter's route scan (new DexFile(apk).entries()) would find nothing.
 * This shadow lists the route classes that kapt generated into the class path's
 * com.alibaba.android.arouter.routes folder; ARouter's own init and navigation stay real.
 */
@Implements(DexFile.class)
public class RouteTableDexShadow {
    private static final String ROUTES = "com.alibaba.android.arouter.routes";

    @Implementation
    protected void __constructor__(String fileName) {}

    @Implementation
    protected void __constructor__(File file) {}

    @Implementation
    protected Enumeration<String> entries() throws Exception {
        Set<String> names = new TreeSet<>();
        Enumeration<URL> urls = RouteTableDexShadow.class.getClassLoader().getResources(ROUTES.replace('.', '/'));
        while (urls.hasMoreElements()) {
            URL url = urls.nextElement();
            if (!"file".equals(url.getProtocol())) continue;
            for (File f : new File(url.toURI()).listFiles()) {
                String n = f.getName();
                if (n.endsWith(".class")) names.add(ROUTES + "." + n.substring(0, n.length() - 6));
            }
        }
        return Collections.enumeration(names);
    }

    @Implementation
    protected void close() {}
}
