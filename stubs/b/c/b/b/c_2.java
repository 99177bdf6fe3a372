package b.c.b.b;

// Stand-in for Guava's cache builder under its obfuscated name: only the settings the app reads
// and writes (-1 means unset); b.c.b.b.e hands them on to com.google.common.cache.CacheBuilder.
public class c_2<K, V> {
    public long f_2 = -1L; // expire after write, in nanoseconds
    public long e = -1L;   // maximum weight
    public long h = -1L;   // refresh after write
}
