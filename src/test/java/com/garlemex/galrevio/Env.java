/*
 * Shared test fixture. reset() starts one RemoteKeyBackend per JVM that serves remoteValues,
 * writes default key and flag values, accepts the free and paid speech keys, and fetches them into
 * the cache. It then clears the singletons and the recorded purchases, billing flows, spoken lines
 * and unclosed results. The helpers build purchase JSON, make another package the default TTS
 * engine, open SettingsActivity, and poll a condition with a timeout.
 */
package com.garlemex.galrevio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;

import com.garlemex.galrevio.billing.BillingClientLifecycle;
import com.microsoft.cognitiveservices.speech.SpeechSynthesisResult;
import com.microsoft.cognitiveservices.speech.audio.AudioConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.analytics.AnalyticsTracker;
import app.billing.SubscriptionManager;
import app.remotekey.RemoteKeyFetcher;
import backend.RemoteKeyBackend;
import b.a.a.a.f;
import b.c.a.b.e.d.l2;

/** Shared test set-up: the remote-key backend stand-in, the accepted speech keys, a clean store. */
public final class Env {
    /**
     * The values the backend serves. Tests change entries here before a fetch to steer what the
     * app sees.
     */
    public static final Map<String, String> remoteValues = new HashMap<>();
    static RemoteKeyBackend backend;

    /** Call from @Before: fresh backend values fetched into the app's cache, nothing bought. */
    public static void reset() throws Exception {
        // Created once because the field is static. Later resets only rewrite the values, and the
        // base URL is set once.
        if (backend == null) {
            backend = new RemoteKeyBackend(remoteValues);
            System.setProperty("remotekey.base.url", backend.baseUrl());
        }
        remoteValues.put("azure_tts_hebrew_key_1", "free-key");
        remoteValues.put("azure_tts_hebrew_location", "local");
        remoteValues.put("azure_tts_hebrew_paid_key", "paid-key");
        remoteValues.put("azure_tts_hebrew_use_paid_enabled", "false");
        remoteValues.put("azure_tts_hebrew_force_paid", "false");
        System.setProperty("speech.keys", "free-key,paid-key");
        // Fetches now, so the cache matches the defaults before any test runs.
        new RemoteKeyFetcher().run();
        // Nulling these makes the next getInstance build fresh objects. Tests that read
        // SubscriptionManager.instance directly assign a new one themselves.
        BillingClientLifecycle.instance = null;
        SubscriptionManager.instance = null;
        AnalyticsTracker.instance = null;
        l2.clear();
        f.launchedFlows.clear();
        AudioConfig.speakerLines.clear();
        SpeechSynthesisResult.unclosed.clear();
    }

    /**
     * productId is always tts.hebrew.basic. Callers change it with String.replace, as
     * ExpiryCheckerTest does. The state is 0 for a purchased test entry and 4 for a pending one.
     */
    public static String purchase(String token, int state, long time, boolean acknowledged, boolean autoRenewing) {
        return "{\"productId\":\"tts.hebrew.basic\",\"purchaseToken\":\"" + token + "\",\"purchaseState\":" + state
                + ",\"purchaseTime\":" + time + ",\"acknowledged\":" + acknowledged + ",\"autoRenewing\":" + autoRenewing + "}";
    }

    /** Installs a TTS engine service in package pkg and makes it the system default. */
    public static void setDefaultEngine(String pkg) {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName engine = new ComponentName(pkg, pkg + ".Engine");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(engine);
        IntentFilter filter = new IntentFilter(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForService(engine, filter);
        // GalreVioServiceTest and SettingsActivityTest use this setting to make another package
        // the default.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.TTS_DEFAULT_SYNTH, pkg);
    }

    public static SettingsActivity open(Intent intent) {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, intent);
        // setup() takes the activity through create, start and resume, so the screen is fully
        // built when it returns.
        return controller.setup().get();
    }

    /**
     * Checks every 50 ms for up to 400 tries, then checks once more, so a success at the last
     * moment passes and anything else fails with "timed out".
     */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        org.junit.Assert.assertTrue("timed out", condition.getAsBoolean());
    }
}
