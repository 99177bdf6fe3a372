// Stand-in for the Play Billing library's helpers: response code and debug message of a store Bundle, code names, logging.
package b.c.a.b.e.d;

import android.os.Bundle;
import android.util.Log;

public final class u {
    public static int b(Bundle bundle, String tag) {
        return bundle.getInt("RESPONSE_CODE", 6);
    }

    public static String d(Bundle bundle, String tag) {
        return bundle.getString("DEBUG_MESSAGE", "");
    }

    public static String e(int code) {
        return switch (code) {
            case 0 -> "OK";
            case 6 -> "ERROR";
            case 8 -> "ITEM_NOT_OWNED";
            case -1 -> "SERVICE_DISCONNECTED";
            case -3 -> "SERVICE_TIMEOUT";
            default -> String.valueOf(code);
        };
    }

    public static void h(String tag, String message, Throwable error) {
        Log.w(tag, message, error);
    }
}
