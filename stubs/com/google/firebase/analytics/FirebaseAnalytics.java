package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

// Stand-in for the analytics SDK: an outside service that isn't rebuilt. Each event is written
// to the log (tag "FA") with its parameters.
public final class FirebaseAnalytics {
    public final EventLog a_6 = new EventLog();

    public static FirebaseAnalytics getInstance(Context context) {
        return new FirebaseAnalytics();
    }

    public static final class EventLog {
        public void b(String origin, String name, Bundle params, boolean a, boolean b, Long timestamp) {
            StringBuilder line = new StringBuilder(name);
            if (params != null) {
                for (String key : params.keySet()) {
                    line.append(' ').append(key).append('=').append(params.get(key));
                }
            }
            Log.i("FA", line.toString());
        }
    }
}
