// Stand-in for Google library internals: a_2.Q0 builds a billing log record for the billing
// stand-in.
package a.a.k;

import b.a.a.a.i;

public class g {
    public static class a_2 {
        public static String Q0(int reason, int operation, i result) {
            return "billing log: reason " + reason + ", operation " + operation + ", " + result;
        }
    }
}
