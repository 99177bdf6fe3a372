// Stand-in for the Play Billing result constants: OK, error, time-out, disconnected.
package b.a.a.a;

public final class u {
    public static final i o = r(0, "");
    public static final i l = r(6, "An internal error occurred.");
    public static final i m = r(-3, "Timeout communicating with service.");
    public static final i d = r(-1, "Service disconnected.");

    static i r(int code, String message) {
        i result = new i();
        result.a = code;
        result.b_4 = message;
        return result;
    }
}
