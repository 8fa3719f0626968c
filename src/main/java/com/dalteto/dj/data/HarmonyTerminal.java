/*
 * A process-wide access point for Harmony records that pairs a HarmonyFactory with an in-memory
 * LRU cache keyed by uid. registerSession must run before getInstance, which otherwise prints a
 * stack trace and returns null. getHarmony reads through the cache: on a miss it queries the
 * database and caches any row it finds.
 */
package com.dalteto.dj.data;

import android.content.Context;
import android.util.LruCache;

import com.dalteto.dj.api.ZedToken;
import com.dalteto.dj.core.Harmony;

public class HarmonyTerminal {

    private static final String MSG_SESSION_NOT_REGISTERED = "Session Not Registered!";
    private static HarmonyTerminal instance;
    private static final String TAG = HarmonyTerminal.class.getSimpleName();
    private Cache cache;
    private HarmonyFactory harmonyFactory;

    public static HarmonyTerminal getInstance(){
        if(instance == null){
            new Exception(MSG_SESSION_NOT_REGISTERED).printStackTrace();
        }
        return instance;
    }

    public static void registerSession(ZedToken token){
        // Later calls keep the first instance and ignore their token.
        if(instance == null){
            instance = new HarmonyTerminal(token.context);
        }
    }

    private HarmonyTerminal(Context context){
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // This is an entry-count limit, as in CommonCache: each cached Harmony counts as 1, and
        // the limit is one eighth of max heap in KiB.
        final int cacheSize = maxMemory / 8;
        cache = new Cache(cacheSize);
        harmonyFactory = new HarmonyFactory(context);
    }

    public HarmonyFactory getFactory(){
        return harmonyFactory;
    }


    /**
     * Fills only the cache; nothing is written to the database.
     */
    public void put(String uid,Harmony harmony){
        cache.put(uid,harmony);
    }
    public Harmony getHarmony(String uid) {
        Harmony harmony = cache.get(uid);
        if(harmony == null){
            harmony = harmonyFactory.getHarmony(uid);
            // A uid with no row is not cached, so each lookup of it queries the database again.
            if(harmony!=null)
            cache.put(uid,harmony);
        }
        
        return harmony;
    }

    private class Cache extends LruCache<String,Harmony> {

        Cache(int maxSize) {
            super(maxSize);
        }
    }
}
