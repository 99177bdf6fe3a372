package b.c.b.a;

import com.google.common.base.Preconditions;

// Stand-in for Guava's preconditions under their obfuscated name, handing on to Guava.
public final class f {
    public static void f(boolean expression, String errorMessage) {
        Preconditions.checkState(expression, errorMessage);
    }
}
