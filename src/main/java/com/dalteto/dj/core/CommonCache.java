/*
 * A lazily created, process-wide LRU cache that maps String keys to arbitrary objects.
 */
package com.dalteto.dj.core;

import android.util.LruCache;

public class CommonCache {
    private static CommonCache instance;
    private static final String TAG = CommonCache.class.getSimpleName();
    private Cache cache;
    public static CommonCache getInstance(){
        if (instance == null) instance = new CommonCache();
        return instance;
    }
    private CommonCache(){
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // LruCache's default sizeOf counts each entry as 1, so this is an entry limit of one
        // eighth of max heap in KiB; for example, a 256 MiB heap gives 262144 / 8 = 32768 entries.
        final int cacheSize = maxMemory / 8;
        cache = new Cache(cacheSize);
    }

    public void put(String key,Object object){
        cache.put(key,object);
    }

    public Object get(String key){
        return cache.get(key);
    }

    private class Cache extends LruCache<String,Object>{

        public Cache(int maxSize) {
            super(maxSize);
        }
    }
}
