// Stand-in for a Play Billing library internal: an empty value for the billing flow parameters.
package b.c.a.b.e.d;

public class o4 {
    public static o4 r() {
        return new o4();
    }
}
