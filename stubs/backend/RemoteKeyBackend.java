package backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

// Stand-in for the app's remote-key backend: a small HTTP server on loopback that answers
// {"value": "..."} for the remote key names it holds (the "remotekey" query parameter) and 404
// for others. The app is pointed at it with the system property "remotekey.base.url".
public class RemoteKeyBackend {
    public final HttpServer server;

    public RemoteKeyBackend(Map<String, String> values) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/_functions/getGalreVioRemoteKeyValue", exchange -> {
            String name = null;
            String query = exchange.getRequestURI().getQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (pair.startsWith("remotekey=")) {
                    name = pair.substring("remotekey=".length());
                }
            }
            String value = name == null ? null : values.get(name);
            byte[] body = (value == null ? "{}" : new Gson().toJson(Collections.singletonMap("value", value)))
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(value == null ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public String baseUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
