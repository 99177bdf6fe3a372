package app.remotekey;

public class RemoteKeyResponse {
}
