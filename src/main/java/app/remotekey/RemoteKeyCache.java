/*
 * Caches remote key values in memory. On a miss it serves the caller's default right away, while a
 * background thread fetches every key and writes the results over it.
 */
package app.remotekey;

import app.analytics.AnalyticsTracker;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.concurrent.TimeUnit;

public class RemoteKeyCache {
    public static Cache<AzureKey, String> cache;

    // entries expire four hours after they were written
    static {
        cache = CacheBuilder.newBuilder().expireAfterWrite(4L, TimeUnit.HOURS).build();
    }


    public static String getRemoteKey(AzureKey key, String defaultValue) {
        try {
            // On a miss the callable caches defaultValue and starts a fetch of all keys. A null
            // defaultValue is rejected by the cache as a null load, so it ends in the catch, which
            // returns null.
            return cache.get(key,
                    new RemoteKeyCallable(defaultValue));
        }
        catch (Exception e){
            AnalyticsTracker.getInstance().logException("failed get remote key from api" + key.name(),e);
            return defaultValue;
        }
    }


    public static String startRemoteKeyFetch(String keyValue) {
        RemoteKeyFetcher fetcher = new RemoteKeyFetcher();
        Thread fetchThread = new Thread(fetcher);
        fetchThread.start();
        return keyValue;
    }
}
