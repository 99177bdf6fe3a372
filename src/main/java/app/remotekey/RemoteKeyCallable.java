/*
 * Loader for a cache miss: it starts a background fetch and then returns the wrapped value, which
 * is the caller's default.
 */
package app.remotekey;

import java.util.concurrent.Callable;

public final class RemoteKeyCallable implements Callable<String> {
    public final String key;

    public RemoteKeyCallable(String key) {
        this.key = key;
    }

    @Override
    public final String call() {
        return RemoteKeyCache.startRemoteKeyFetch(this.key);
    }
}
