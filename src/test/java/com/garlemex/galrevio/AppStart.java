/*
 * Runs the whole app from the command line against a local RemoteKeyBackend. The backend is filled
 * from stubs/backend/remotekeys.properties, and the app is pointed at it through
 * remotekey.base.url. Both the free and paid keys from that file are accepted for speech, and the
 * key cache is filled before either entry point runs. Progress is printed, and the backend is
 * stopped at the end.
 */
package com.garlemex.galrevio;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.SynthesisRequest;
import android.speech.tts.TextToSpeech;

import com.microsoft.cognitiveservices.speech.audio.AudioConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import app.remotekey.RemoteKeyFetcher;
import backend.RemoteKeyBackend;

/**
 * The start: mvn -q test -Dtest=AppStart -Dtext="..." opens the launcher activity, types the text,
 * clicks Speak, then asks the system TTS engine service to synthesize the same text.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Properties values = new Properties();
        try (Reader reader = Files.newBufferedReader(Paths.get("stubs/backend/remotekeys.properties"))) {
            values.load(reader);
        }
        // The raw Map cast copies the Properties entries into the String map that RemoteKeyBackend
        // takes.
        RemoteKeyBackend backend = new RemoteKeyBackend(new HashMap<>((Map) values));
        System.setProperty("remotekey.base.url", backend.baseUrl());
        // A comma-separated list: free key 1 and the paid key, so either tier can speak.
        System.setProperty("speech.keys", values.getProperty("azure_tts_hebrew_key_1") + "," + values.getProperty("azure_tts_hebrew_paid_key"));
        new RemoteKeyFetcher().run(); // what the engine service runs at its start
        // The Hebrew sentence is used when -Dtext is not given.
        String text = System.getProperty("text", "שלום, זה מנוע הדיבור בעברית");

        Application app = RuntimeEnvironment.getApplication();
        // The launcher is found through the package manager, so the cast below fails unless the
        // manifest's launcher activity is SettingsActivity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> activityClass = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        SettingsActivity activity = (SettingsActivity) Robolectric.buildActivity(activityClass, launch).setup().get();
        activity.textInput.setText(text);
        activity.speakButton.performClick();
        System.out.println("settings screen: typed \"" + text + "\", clicked Speak");
        // Polls for up to about 20 seconds (400 × 50 ms) until the Speak click has produced a
        // spoken line.
        Env.waitUntil(() -> !AudioConfig.speakerLines.isEmpty());

        // The service is resolved by the TTS service action, as the system would resolve it, and
        // not by naming the class.
        Intent engine = new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE).setPackage(app.getPackageName());
        String serviceName = app.getPackageManager().resolveService(engine, 0).serviceInfo.name;
        GalreVioService service = (GalreVioService) Robolectric.buildService(Class.forName(serviceName).asSubclass(Service.class)).create().get();
        RecordingCallback callback = new RecordingCallback();
        service.onSynthesizeText(new SynthesisRequest(text, new Bundle()), callback);
        System.out.println("engine service: synthesized the request, done() " + callback.dones + " time(s)");
        // Non-null when the service started an activity. GalreVioServiceTest shows
        // SettingsActivity with action require_subscription when nothing is bought.
        Intent next = org.robolectric.Shadows.shadowOf(service).getNextStartedActivity();
        if (next != null) {
            System.out.println("engine service: opened " + next.getComponent().getShortClassName() + " with action=" + next.getStringExtra("action"));
        }
        backend.stop();
    }
}
