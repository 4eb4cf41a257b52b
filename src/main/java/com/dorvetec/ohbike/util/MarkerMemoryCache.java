/*
 * Two LRU caches keyed by string for map marker icons: bitmaps bounded by their size in KB, and
 * descriptors bounded by count. Callers look up first and store what they build.
 */
package com.dorvetec.ohbike.util;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.google.android.gms.maps.model.BitmapDescriptor;

/**
 * Marker icons: decoded and scaled bitmaps (an eighth of the heap, counted in KB) and the map
 * descriptors built from them.
 */
public class MarkerMemoryCache {
    private static final int MAX_DESCRIPTORS = 64;

    private final LruCache<String, Bitmap> bitmapCache;
    private final LruCache<String, BitmapDescriptor> descriptorCache;

    public MarkerMemoryCache() {
        // maxMemory is in bytes; /1024 gives KB and /8 an eighth, so a 256 MB heap gives a 32768
        // KB budget.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // A bitmap under 1 KB would weigh 0 and never push anything out, so each counts at
                // least 1.
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
        // Counts entries, 64 at most.
        descriptorCache = new LruCache<>(MAX_DESCRIPTORS);
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return bitmapCache.get(key);
    }

    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // A key already cached keeps its first bitmap. Nulls are rejected because LruCache.put
        // throws on them.
        if (key != null && bitmap != null && bitmapCache.get(key) == null) {
            bitmapCache.put(key, bitmap);
        }
    }

    public BitmapDescriptor get(String key) {
        return descriptorCache.get(key);
    }

    public void put(String key, BitmapDescriptor descriptor) {
        if (key != null && descriptor != null) {
            descriptorCache.put(key, descriptor);
        }
    }
}
