package b.c.d;

import com.google.gson.Gson;

// Stand-in for Gson under its obfuscated name, handing on to the real Gson.
public final class j {
    public <T> T b(String json, Class<T> type) {
        return new Gson().fromJson(json, type);
    }
}
