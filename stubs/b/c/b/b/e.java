package b.c.b.b;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

// Stand-in for Guava's local cache under its obfuscated name: a thin class over the real
// com.google.common.cache cache, built from the settings of a b.c.b.b.c_2 builder.
public class e<K, V> {
    public final Cache<K, V> cache;

    public e(c_2<? super K, ? super V> builder) {
        CacheBuilder<Object, Object> cacheBuilder = CacheBuilder.newBuilder();
        if (builder.f_2 != -1L) {
            cacheBuilder.expireAfterWrite(builder.f_2, TimeUnit.NANOSECONDS);
        }
        this.cache = cacheBuilder.build();
    }

    public void put(K key, V value) {
        cache.put(key, value);
    }

    // The manual cache: a(key, loader) answers the cached value or loads, stores and answers it.
    public static class m<K, V> implements b_2<K, V> {
        public final e<K, V> j;

        public m(c_2<? super K, ? super V> builder) {
            this.j = new e<>(builder);
        }

        public V a(K key, Callable<? extends V> loader) throws ExecutionException {
            return j.cache.get(key, loader);
        }
    }
}
