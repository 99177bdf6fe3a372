package app.remotekey;

import a.a.k.g;

import app.analytics.AnalyticsTracker;

import b.c.b.b.b_2;

import java.util.concurrent.TimeUnit;

public class RemoteKeyCache {
    public static b_2<AzureKey, String> cache;

    // entries expire four hours after they were written
    static {
        b.c.b.b.c_2 builder = new b.c.b.b.c_2<>();
        TimeUnit unit = TimeUnit.HOURS;
        if (builder.f_2 != -1L) {
            throw new IllegalStateException(g.a_2.W("expireAfterWrite was already set to %s ns", Long.valueOf(builder.f_2)));
        }
        builder.f_2 = unit.toNanos(4L);
        b.c.b.a.f.f(builder.e == -1L, "maximumWeight requires weigher");
        b.c.b.a.f.f(builder.h == -1L, "refreshAfterWrite requires a LoadingCache");
        cache = new b.c.b.b.e.m<>(builder);
    }


    public static String getRemoteKey(AzureKey key, String defaultValue) {
        try {
            return (String) ((b.c.b.b.e.m) cache).a(key,
                    new RemoteKeyCallable(defaultValue));
        }
        catch (Exception e){
            AnalyticsTracker.getInstance().logException("failed get remote key from api" + key.name(),e);
            return defaultValue;
        }
    }


    public static String startRemoteKeyFetch(String keyValue) {
        RemoteKeyFetcher stringGetter = new RemoteKeyFetcher();
        Thread fetchThread = new Thread(stringGetter);
        fetchThread.start();
        return keyValue;
    }
}
