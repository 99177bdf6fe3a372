/*
 * Runs a Hebrew-only text-to-speech engine for the Android speech framework. onCreate sets up
 * analytics, billing, subscription state and the manager, and schedules periodic key fetches and
 * billing refreshes that onDestroy shuts down. Each synthesis request goes through
 * onSynthesizeText, which either speaks the text through speakText or, when the user must
 * subscribe, plays a prompt and opens the settings screen at most once a minute. Voice and
 * language queries are answered from VoiceOption and checkLanguage, and ttsManager holds the
 * engine, voice, pitch and speed that every speaking path reads.
 */
package com.garlemex.galrevio;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.speech.tts.SynthesisCallback;
import android.speech.tts.SynthesisRequest;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeechService;
import android.speech.tts.Voice;

import app.billing.SubscriptionManager;
import app.analytics.AnalyticsTracker;
import app.remotekey.RemoteKeyFetcher;
import app.galrevio.engine.GalreVioManager;
import app.galrevio.engine.VoiceOption;

import com.garlemex.galrevio.billing.BillingClientLifecycle;

import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

public class GalreVioService extends TextToSpeechService {
    public final Queue<Object> pendingQueue;
    public ScheduledExecutorService scheduler;
    public ScheduledExecutorService billingScheduler;
    /**
     * Millisecond time of the last subscription prompt; starting at 0 lets the first prompt
     * through.
     */
    public long lastSubsRequestTime = 0L;
    public GalreVioManager ttsManager;

    public GalreVioService() {
        pendingQueue = new ConcurrentLinkedQueue<>();
        scheduler = Executors.newScheduledThreadPool(1);
        billingScheduler = Executors.newScheduledThreadPool(1);
    }

    // Stores the request's pitch and rate only when this engine is not the system default.
    public final void applyRequestPrefs(SynthesisRequest request) {
        boolean isDefaultEngine = false;
        // A short-lived client is created only to ask which engine is the system default, then
        // stopped and shut down.
        TextToSpeech tempTTSEngine = new TextToSpeech(this, status -> {});
        String defaultEngine = tempTTSEngine.getDefaultEngine();
        // Any engine whose name starts with this package prefix counts as this one.
        if (defaultEngine != null && defaultEngine.startsWith("com.garlemex.galrevio")) {
            isDefaultEngine = true;
        }
        tempTTSEngine.stop();
        tempTTSEngine.shutdown();
        if (!isDefaultEngine) {
            int pitch = request.getPitch();
            int speed = request.getSpeechRate();
            // The request gives rates as percentages and they are stored as factors, so a pitch of
            // 150 is saved as 1.5; zero or negative values leave the saved setting as it was.
            if (pitch > 0) {
                SharedPreferences.Editor editor = ttsManager.settings.editor();
                editor.putFloat("tts_pitch", pitch / 100f);
                editor.apply();
            }
            if (speed > 0) {
                SharedPreferences.Editor editor = ttsManager.settings.editor();
                editor.putFloat("tts_speed", speed / 100f);
                editor.apply();
            }
        }
    }

    /**
     * Starts the callback as mono float PCM at the loaded voice's sample rate, applies saved
     * pitch, speed and voice to the engine, speaks the text, then calls done through
     * finishCallback.
     */
    public final void speakText(String text, SynthesisCallback callback, String tracer) {
        try {
            // A failing start is only logged; speaking still goes ahead.
            callback.start(ttsManager.loadVoice().sampleRate,
                    AudioFormat.ENCODING_PCM_FLOAT, 1);
        } catch (Exception e) {
            AnalyticsTracker.getInstance().logException("synthCallbackStart " + tracer, e);
        }
        ttsManager.loadPitchAndSpeed();
        ttsManager.engine.setVoice(ttsManager.loadVoice());
        final int maxChunkSize = TextToSpeech.getMaxSpeechInputLength();
        // Text over the platform's input limit goes to splitText with that limit, and each
        // returned segment is spoken in order.
        if (text.length() > maxChunkSize) {
            List<String> segments = ttsManager.splitText(text, maxChunkSize);
            for (int ind = 0; ind < segments.size(); ++ind)
                ttsManager.engine.speakNow(segments.get(ind));
        }
        else
            ttsManager.engine.speakNow(text);
        finishCallback(callback, tracer);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The shared trackers are replaced under their class locks, and ttsManager must be set
        // here because every synthesis and stop path dereferences it.
        synchronized (AnalyticsTracker.class) {
            AnalyticsTracker.instance = new AnalyticsTracker(this);
        }
        BillingClientLifecycle.getInstance(this).create();
        synchronized (SubscriptionManager.class) {
            SubscriptionManager.instance = new SubscriptionManager(this);
        }
        ttsManager = new GalreVioManager(this);

        if (scheduler == null)
            scheduler = Executors.newScheduledThreadPool(1);
        // The key fetch first runs after 1 second, then every 3 hours (3 × 60 × 60 = 10800
        // seconds).
        scheduler.scheduleAtFixedRate(new RemoteKeyFetcher(), 1, 3 * 60 * 60, TimeUnit.SECONDS);
        if (billingScheduler == null)
            billingScheduler = Executors.newScheduledThreadPool(1);
        // Billing refresh first runs after 1 hour, then every 8 hours.
        billingScheduler.scheduleAtFixedRate(
                () -> BillingClientLifecycle.getInstance(GalreVioService.this).refresh(),
                1,  8, TimeUnit.HOURS);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BillingClientLifecycle.getInstance(this).destroy();
        // onStop clears the pending and engine queues; shutdownNow then interrupts any running
        // fetch or refresh and drops their later runs.
        onStop();
        ttsManager.engine.queue.clear();
        ttsManager.engine.stopSpeaking();
        if (scheduler != null) {
            scheduler.shutdownNow();
        }
        if (billingScheduler != null) {
            billingScheduler.shutdownNow();
        }
    }

    @Override
    public String onGetDefaultVoiceNameFor(String lang, String country, String variant) {
        // Returns null for unsupported languages. For a supported one, female is tested before
        // male because "female" also contains "male"; an empty variant or one matching neither
        // gives the saved voice.
        if (checkLanguage(lang, country, variant) >= 0) {
            if (variant == null || variant.isEmpty())
                return ttsManager.loadVoice().apiName;
            String varLow = variant.toLowerCase();
            if (varLow.contains("female"))
                return VoiceOption.FEMALE.apiName;
            if (varLow.contains("male"))
                return VoiceOption.MALE.apiName;
            return ttsManager.loadVoice().apiName;
        }
        return null;
    }

    @Override
    public void onStop() {
        pendingQueue.clear();
        ttsManager.engine.queue.clear();
        ttsManager.engine.stopSpeaking();
    }

    /**
     * Synchronized, so requests are handled one at a time.
     */
    @Override
    public synchronized void onSynthesizeText(SynthesisRequest request, SynthesisCallback callback) {
        CharSequence txtRaw = request.getCharSequenceText();
        String text = txtRaw == null ? "" : txtRaw.toString();

        // The platform's English sample sentence is swapped for a Hebrew sample whose gendered
        // wording matches the loaded voice.
        if (text.toLowerCase().equals("this is an example of speech synthesis"))
        {
            if (ttsManager.loadVoice().equals(VoiceOption.MALE))
                text = "ככה אני מדבר עברית";
            else
                text = "ככה אני מדברת עברית";
        }
        // Empty text still ends the callback, so the caller is never left waiting.
        if (text.isEmpty()) {
            finishCallback(callback, "empty request text");
            return;
        }
        if (!SubscriptionManager.getInstance().shouldSubscribe()) {
            applyRequestPrefs(request);
            speakText(text, callback, "speak sync");
            return;
        }
        long time = System.currentTimeMillis();
        // When a subscription is required, the prompt plays at most once per minute; a request 30
        // seconds after the last prompt only gets done() and is logged as ignored.
        if (time - lastSubsRequestTime > TimeUnit.MINUTES.toMillis(1L)) {
            lastSubsRequestTime = time;

            applyRequestPrefs(request);
            speakText(
                    "על מנת להשתמש במנוע הטקסט לדיבור בעברית עליכם להירשם במסך הבא לשבוע חינם. אם תירצו להמשיך בסוף תקופת הניסיון, התשלום הוא מחיר עלות של פחות משני דולר בחודש.",callback, "subs req");
            AnalyticsTracker.getInstance().logEvent("request_to_subscribe_move_to_tts");
            Intent intent = new Intent(this, SettingsActivity.class);
            // NEW_TASK is required to start an activity from a service context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("action", "require_subscription");
            startActivity(intent);
        } else {
            AnalyticsTracker.getInstance().logEvent("request_to_subscribe_ignored");
            finishCallback(callback, "ignore subs req");
        }
    }

    /**
     * Exceptions from done are logged with the tracer naming the calling path.
     */
    public final void finishCallback(SynthesisCallback callback, String tracer) {
        try {
            callback.done();
        } catch (Exception e) {
            AnalyticsTracker.getInstance().logException("synthCallbackDone " + tracer, e);
        }
    }

    /**
     * Only heb, in any case, is supported: an empty country gives LANG_AVAILABLE, a country with
     * an empty variant gives LANG_COUNTRY_AVAILABLE, and both set gives
     * LANG_COUNTRY_VAR_AVAILABLE, so (heb, IL, "") is country-available.
     */
    public final int checkLanguage(String lang, String country, String variant) {
        if (lang.toUpperCase().equals("HEB")) {
            return country.isEmpty() || variant.isEmpty()
                    ? (country.isEmpty() ? TextToSpeech.LANG_AVAILABLE : TextToSpeech.LANG_COUNTRY_AVAILABLE)
                    : TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE;
        }
        else
            return TextToSpeech.LANG_NOT_SUPPORTED;
    }

    @Override
    public String[] onGetLanguage() {
        return new String[]{ "heb", "", "" };
    }

    @Override
    public List<Voice> onGetVoices() {
        return Arrays.stream(VoiceOption.values()).map(option -> option.voice).collect(Collectors.toList());
    }

    @Override
    public int onIsLanguageAvailable(String lang, String country, String variant) {
        return checkLanguage(lang, country, variant);
    }

    @Override
    public int onIsValidVoiceName(String name) {
        // A name is valid exactly when VoiceOption.fromName resolves it.
        return (VoiceOption.fromName(name) == null) ? TextToSpeech.ERROR : TextToSpeech.SUCCESS;
    }

    @Override
    public synchronized int onLoadLanguage(String lang, String country, String variant) {
        return checkLanguage(lang, country, variant);
    }

    @Override
    public int onLoadVoice(String name) {
        // An unknown name returns ERROR and leaves the manager's voice unchanged.
        final VoiceOption voice = VoiceOption.fromName(name);
        if (voice == null)
            return TextToSpeech.ERROR;
        ttsManager.setVoice(voice);
        return TextToSpeech.SUCCESS;
    }
}
