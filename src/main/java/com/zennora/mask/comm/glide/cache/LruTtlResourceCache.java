/*
 * Adds time-based expiry to Glide's LRU memory cache. Each stored resource is wrapped in a
 * TtlResource that records when it was last read, and get refreshes that time. get, put, remove
 * and onItemEvicted unwrap the resource, so callers and the eviction listener see the original.
 * After each size-based trim, trimToSize also removes entries from the head of the underlying map
 * that have gone unread for at least cachePeriod. The constructor finds that map by reflection; if
 * it fails, container stays null and only the size limit applies.
 */
package com.zennora.mask.comm.glide.cache;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.util.LruCache;
import com.zennora.mask.comm.util.AppLog;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class LruTtlResourceCache extends LruResourceCache {

    /**
     * Expiry age in milliseconds, the unit of SystemClock.elapsedRealtime. Zero or less turns
     * expiry off.
     */
    private long cachePeriod;
    private LinkedHashMap<Key, Resource<?>> container;

    public LruTtlResourceCache(long size, long cachePeriod) {
        super(size);
        AppLog.e("ljj", "LruTtlResourceCache :" + (size / 1024 / 1024) + "M");
        this.cachePeriod = cachePeriod;

        try {
            // Reads LruCache's private map so trimToSize can walk its entries in order.
            Field field = LruCache.class.getDeclaredField("cache");
            field.setAccessible(true);
            container = (LinkedHashMap<Key, Resource<?>>) field.get(this);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private Resource getOriginalResource(Resource resource) {
        return resource instanceof TtlResource ? ((TtlResource) resource).getOriginal() : resource;
    }

    @Nullable
    @Override
    public synchronized Resource<?> get(@NonNull Key key) {
        Resource resource = super.get(key);
        if (resource instanceof TtlResource) {
            ((TtlResource) resource).updateTime = SystemClock.elapsedRealtime();
            return ((TtlResource) resource).getOriginal();
        }
        return resource;
    }

    @Override
    public void onItemEvicted(@NonNull Key key, @Nullable Resource<?> item) {
        super.onItemEvicted(key, getOriginalResource(item));
    }

    @Nullable
    @Override
    public synchronized Resource<?> put(@NonNull Key key, @Nullable Resource<?> item) {
        // super.put returns the replaced entry still wrapped, so it is unwrapped before it is
        // returned.
        return getOriginalResource(super.put(key, new TtlResource(item)));
    }

    @Nullable
    @Override
    public synchronized Resource<?> remove(@NonNull Key key) {
        Resource resource = super.remove(key);
        if (resource instanceof TtlResource) {
            ((TtlResource) resource).updateTime = SystemClock.elapsedRealtime();
            return ((TtlResource) resource).getOriginal();
        }
        return resource;
    }

    @Override
    public synchronized void trimToSize(long size) {
        super.trimToSize(size);

        if (cachePeriod > 0  && container != null) {
            Iterator<Map.Entry<Key, Resource<?>>> iterator;
            while (true) {
                // A new iterator is needed on each pass, because super.remove changes the map and
                // would invalidate the previous one.
                iterator = container.entrySet().iterator();
                if (!iterator.hasNext()) {
                    break;
                }
                Map.Entry<Key, Resource<?>> entry = iterator.next();
                if (entry == null) {
                    break;
                }
                Resource resource = entry.getValue();
                // Example: with cachePeriod 60000, an entry last read at 10000 is removed at
                // 75000, since its age of 65000 is at least the period. The walk stops at the
                // first entry that has not expired.
                if (resource instanceof TtlResource &&
                        Math.abs(SystemClock.elapsedRealtime() - ((TtlResource) resource).updateTime) >= cachePeriod) {
                    Key key = entry.getKey();
                    super.remove(key);
                    // super.remove only drops the entry, so the listener is told here, through
                    // onItemEvicted, which unwraps it first.
                    onItemEvicted(key, resource);
                } else {
                    break;
                }
            }
        }
    }

    /**
     * Passes every Resource call to the wrapped resource, so size accounting and recycling act on
     * the original. The enclosing cache sets updateTime directly.
     */
    static class TtlResource implements Resource {

        private Resource original;
        private long updateTime;

        public TtlResource(Resource original) {
            this.original = original;
            this.updateTime = SystemClock.elapsedRealtime();
        }

        public Resource getOriginal() {
            return original;
        }

        @NonNull
        @Override
        public Object get() {
            return original.get();
        }

        @NonNull
        @Override
        public Class getResourceClass() {
            return original.getResourceClass();
        }

        @Override
        public int getSize() {
            return original.getSize();
        }

        @Override
        public void recycle() {
            original.recycle();
        }
    }
}
