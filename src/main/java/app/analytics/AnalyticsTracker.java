/*
 * Sends analytics events to Firebase through one process-wide tracker reached via getInstance.
 * Until the static instance is assigned, callers get a shared object whose logging methods do
 * nothing. Error reporting flows downward: logException builds a reason text, logError wraps it as
 * a fixed error event, and logEventWithParam trims the parameter and sends it in a Bundle.
 */
package app.analytics;

import android.annotation.SuppressLint;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Optional;

public class AnalyticsTracker {

    @SuppressLint("StaticFieldLeak")
    public static AnalyticsTracker instance;
    @SuppressLint("StaticFieldLeak")
    public static final AnalyticsTracker noOp = new AnalyticsTracker() {
        @Override
        public void logError(String errorType) {}

        @Override
        public void logException(String errorType, Throwable e) {}

        @Override
        public void logEvent(String event) {}

        @Override
        public void logEventWithParam(String event, String paramName, String param) {}
    };
    public FirebaseAnalytics firebaseAnalytics;

    public AnalyticsTracker(){

    }

    public AnalyticsTracker(ContextWrapper appContext){
        this.firebaseAnalytics = FirebaseAnalytics.getInstance(appContext);
    }

    public static AnalyticsTracker getInstance(){
        if(instance == null){
            Log.e("FirebaseAnalyticsTracker","you need to initialize the FirebaseAnalyticsTracker. Going to use a NO_OP Instance");
            return noOp;
        }
        return instance;
    }

    public void logError(String errorType) {
        logEventWithParam("galrevio_err","reason",errorType);
    }

    public void logException(String errorType,Throwable e) {
        // Uses e's own message, or its cause's message when e has none; for errorType "decode" and
        // e = IOException("bad") the reason becomes "decode: bad", and with no message anywhere
        // errorType goes out unchanged.
        String errorMessage = Optional.ofNullable(e.getMessage()).orElseGet(() -> Optional.ofNullable(e.getCause()).map(Throwable::getMessage).orElse(null));
        if(errorMessage != null){
            errorType += ": " + errorMessage;
        }
        logError(errorType);
    }

    public void logEvent(String event) {
        this.firebaseAnalytics.logEvent(event, null);
    }

    public void logEventWithParam(String event,String paramName, String param){
        Bundle bundle = new Bundle();
        if(param != null){
            int len = param.length();
            // Keeps at most the first 99 characters, so a 150-character value is cut to 99; a null
            // param skips this and is stored as null.
            param = param.substring(0, Math.min(len, 99));
        }
        bundle.putString(paramName,param);
        this.firebaseAnalytics.logEvent(event, bundle);
    }

}
