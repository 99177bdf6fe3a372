/*
 * Gson maps the reply's value field here; when that field is absent, it stays null.
 */
package app.remotekey;

public class RemoteKeyResponse {
    public String value;
}
