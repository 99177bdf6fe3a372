// Stand-in for the Play Billing purchase: its JSON (productId, purchaseToken, purchaseState, purchaseTime, acknowledged, autoRenewing).
package b.a.a.a;

import org.json.JSONException;
import org.json.JSONObject;

public class j {
    public final JSONObject c;

    public j(String json) throws JSONException {
        c = new JSONObject(json);
    }

    public long b() {
        return c.optLong("purchaseTime");
    }
}
