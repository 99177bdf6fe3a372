package app.remotekey;

import java.util.concurrent.Callable;

public final class RemoteKeyCallable implements Callable {
    public final String key;

    public RemoteKeyCallable(String key) {
        this.key = key;
    }

    @Override
    public final Object call() {
        return RemoteKeyCache.startRemoteKeyFetch(this.key);
    }
}
