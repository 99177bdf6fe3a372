package b.c.b.b;

// Stand-in for Guava's cache type under its obfuscated name; the cache itself is b.c.b.b.e.
public interface b_2<K, V> {
}
