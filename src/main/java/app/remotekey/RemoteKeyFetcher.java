/*
 * Fetches each remote key over HTTP on a background thread and stores the returned values in
 * RemoteKeyCache, replacing the defaults cached on a miss. Keys are fetched one after another in
 * enum order. A failure for one key is logged and does not stop the rest.
 */
package app.remotekey;

import app.analytics.AnalyticsTracker;

import com.garlemex.galrevio.Secrets;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class RemoteKeyFetcher implements Runnable {

    @Override
    public void run() {
        Arrays.stream(AzureKey.values())
                .forEach(RemoteKeyFetcher::fetchKey);
    }

    public static void fetchKey(AzureKey key) {
        URL url;
        HttpURLConnection httpClient = null;

        try {
            String apiSecret = new Secrets().gethebrewttskey("com.garlemex.galrevio");

            // The remotekey.base.url system property can override the base URL; the two
            // placeholders take the API secret and the key's remote name.
            String apiUrl = System.getProperty("remotekey.base.url", "https://api.tts-backend.example") + "/_functions/getGalreVioRemoteKeyValue?hebrewttskey=%s&remotekey=%s";
            String apiUrlWithParams = String.format(apiUrl,apiSecret,key.remoteKeyName);

            url = new URL(apiUrlWithParams);
            httpClient  = (HttpURLConnection) url.openConnection();

            int statusCode = httpClient.getResponseCode();
            if(statusCode != HttpURLConnection.HTTP_OK){
                AnalyticsTracker.getInstance().logError("failed get remote key from api" + key.name() + " error code: " + statusCode);
                // Leaves the cache untouched, so the default cached on the miss stays until it
                // expires.
                return;
            }
            String rawJsonResponse = readResponse(httpClient);
            RemoteKeyResponse responseFromApi = new Gson().fromJson(rawJsonResponse,RemoteKeyResponse.class);
            // Gson yields null for an empty body. A null value field is refused by the cache's put
            // and lands in the catch.
            if(responseFromApi != null){
                RemoteKeyCache.cache.put(key, responseFromApi.value);
            }
        } catch (Exception e) {
            AnalyticsTracker.getInstance().logException("failed get remote key from api" + key.name(),e);
        }
        finally {
            if(httpClient !=null){
                // Runs on every path, including the early return for a status other than OK.
                httpClient.disconnect();
            }
        }
    }

    public static String readResponse(HttpURLConnection httpClient) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(httpClient.getInputStream()));
        StringBuilder response = new StringBuilder();
        String inputLine;
        while ((inputLine = reader.readLine()) != null){
            response.append(inputLine);
        }
        return response.toString();
    }
}
