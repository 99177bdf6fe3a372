// Stand-in for the Play Billing SKU details: read from their JSON (productId, type, packageName).
package b.a.a.a;

import org.json.JSONException;
import org.json.JSONObject;

public class n {
    public final JSONObject d;

    public n(String json) throws JSONException {
        d = new JSONObject(json);
    }

    public String a() {
        return d.optString("productId");
    }

    public String b() {
        return d.optString("type");
    }

    public String c() {
        return d.optString("packageName");
    }
}
