/*
 * Declares native string lookups, each taking one input; the static block loads the secrets
 * library before any of them can be called.
 */
package com.garlemex.galrevio;

public final class Secrets {
    public final native String getazurettskey(String input);

    public final native String getazurettslocation(String input);

    public final native String getazurettspaidkey(String input);

    public final native String gethebrewttskey(String input);

    static {
        System.loadLibrary("secrets");
    }
}
