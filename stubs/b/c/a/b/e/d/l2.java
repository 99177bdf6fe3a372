// Stand-in for the Play store service: holds the device's purchases (none until a test adds one) and acknowledges them.
package b.c.a.b.e.d;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class l2 {
    static final List<String> held = new ArrayList<>();

    public static synchronized void addPurchase(String json) {
        held.add(json);
    }

    public static synchronized void clear() {
        held.clear();
    }

    public List<String> purchases() {
        synchronized (l2.class) { return new ArrayList<>(held); }
    }

    public Bundle M(int apiVersion, String packageName, String token, Bundle extras) throws JSONException {
        Bundle r = new Bundle();
        synchronized (l2.class) {
            for (int x = 0; x < held.size(); x++) {
                JSONObject o = new JSONObject(held.get(x));
                if (o.optString("purchaseToken").equals(token)) {
                    held.set(x, o.put("acknowledged", true).toString());
                    r.putInt("RESPONSE_CODE", 0);
                    return r;
                }
            }
        }
        r.putInt("RESPONSE_CODE", 8);
        r.putString("DEBUG_MESSAGE", "Unknown purchase token.");
        return r;
    }
}
