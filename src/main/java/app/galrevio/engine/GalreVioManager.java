/*
 * Front end to the speech engine: it builds the preference-backed settings, the callback router
 * and the engine, and reloads voice, pitch and speed from preferences into the engine before each
 * request. speak queues text on the engine, cutting text longer than the platform's input limit
 * into word-boundary chunks and registering the caller's callback only under the last chunk's
 * utterance id. speakToFile synthesizes synchronously into a WAV file with its own synthesizer and
 * turns any failure into a RuntimeException.
 */
package app.galrevio.engine;

import android.content.ContextWrapper;
import android.speech.tts.TextToSpeech;

import app.analytics.AnalyticsTracker;

import com.microsoft.cognitiveservices.speech.ResultReason;
import com.microsoft.cognitiveservices.speech.SpeechConfig;
import com.microsoft.cognitiveservices.speech.SpeechSynthesisResult;
import com.microsoft.cognitiveservices.speech.SpeechSynthesizer;
import com.microsoft.cognitiveservices.speech.audio.AudioConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class GalreVioManager {
    public final SettingsStore settings;
    public final UtteranceCallbackRouter callbacks;
    public final HebrewSpeechEngine engine;


    public GalreVioManager(ContextWrapper contextWrapper) {
        this.settings = new SettingsStore(contextWrapper);
        this.callbacks = new UtteranceCallbackRouter();
        // Must follow the settings assignment, because loadVoice reads this.settings; the engine
        // starts with the stored voice or FEMALE.
        this.engine = new HebrewSpeechEngine(loadVoice());
    }

    public VoiceOption loadVoice() {
        String val = this.settings.prefs().getString("tts_voice", "");
        if (val != null && !val.isEmpty()) {
            try {
               // valueOf needs the exact constant name, which setVoice stores via name(); any
               // other stored text throws, is logged and falls back to FEMALE.
               return VoiceOption.valueOf(val);
            } catch (Exception e) {
                AnalyticsTracker.getInstance().logException("failed fetching voice",e);
                return VoiceOption.FEMALE;
            }
        } else {
            return VoiceOption.FEMALE;
        }
    }

    public final void loadPitchAndSpeed() {
        // Missing values default to 1.0, which the engine maps to "+0%", letting it use the
        // plain-text API instead of SSML.
        engine.pitch = this.settings.prefs().getFloat("tts_pitch", 1.0F);
        engine.speed = this.settings.prefs().getFloat("tts_speed", 1.0F);
    }

    public void setVoice(VoiceOption voice) {
        this.settings.editor().putString("tts_voice", voice.name()).apply();
        engine.setVoice(voice);
    }

    public void speakToFile(String text, String file) {
        this.loadPitchAndSpeed();
        engine.setVoice(this.loadVoice());
        if (text != null) {
            try {
                SpeechConfig speechConfig = engine.createSpeechConfig();
                if (speechConfig == null) {
                    AnalyticsTracker.getInstance().logError("failed init speech config to file");
                    throw new RuntimeException("could not initiate audio config for speak to file");
                }
                // The file gets its own synthesizer; the engine only supplies the config and the
                // text-versus-SSML choice made in synthesizeSync.
                AudioConfig audioConfig = AudioConfig.fromWavFileOutput(file);
                String utteranceId = UUID.randomUUID().toString();
                // The file's synthesizer and its result are closed when the call ends.
                try (SpeechSynthesizer synthesizer = new SpeechSynthesizer(speechConfig, audioConfig);
                     SpeechSynthesisResult result = engine.synthesizeSync(text, synthesizer)) {
                    ResultReason reason = result.getReason();
                    if (reason != ResultReason.SynthesizingAudioCompleted) {
                        // Any paid-tier retry here runs through speakSync on the engine's speaker
                        // synthesizer, not into the file, and the exception below is thrown either
                        // way.
                        engine.handleSyncFailure(new HebrewSpeechEngine.Utterance(text, utteranceId), result, reason);
                        AnalyticsTracker.getInstance().logError("failed speak to file api call");
                        throw new RuntimeException("failed speak to file api call");
                    }
                }
            } catch (Exception e) {
                // Every failure, including the two throws above, is logged and rethrown as one
                // RuntimeException without the original cause.
                AnalyticsTracker.getInstance().logException("sync speech to file failed: speakToFile", e);
                throw new RuntimeException("failed speak to file");
            }
        }
    }

    public final List<String> splitText(String text, int maxLength){
        // Leaves headroom below maxLength by the largest step that keeps it positive: 4000 gives
        // 3000, 800 gives 300, 50 gives 49, and 1 gives 1.
        int targetLen = maxLength - 1000;
        if(targetLen <= 0){
            targetLen = maxLength - 500;
            if(targetLen <= 0){
                targetLen = maxLength - 100;
                if (targetLen <= 0){
                    targetLen = maxLength - 1;
                    if (targetLen <= 0){
                        targetLen = maxLength;
                    }
                }
            }
        }

        List<String> splits = new ArrayList<>();

        String[] words = text.split(" ");
        String current = "";
        for(String word: words){
            // Chunks break only at single spaces; with targetLen 5, "aa bb cc" gives " aa" then
            // "bb cc", the first chunk keeping the leading space from the empty start, and a word
            // longer than targetLen still becomes one chunk.
            String candidate = current + " " + word;
            if (candidate.length() > targetLen){
                if(!current.isEmpty()){
                    splits.add(current);
                }
                current = word;
            } else {
                current = candidate;
            }
        }
        splits.add(current);
        return splits;
    }

    public final void speak(String text, UtteranceCallback onDone) {
        this.loadPitchAndSpeed();
        engine.setVoice(this.loadVoice());
        if (this.engine.listener == null) {
            this.engine.listener = this.callbacks;
        }

        int maxLen = TextToSpeech.getMaxSpeechInputLength();

        if (text.length() > maxLen) {
            List<String> splits = this.splitText(text,maxLen);
            for (int i = 0; (i < splits.size()); i++) {
                String utteranceId = UUID.randomUUID().toString();

                // Earlier chunks get the shared no-op callback so the caller's callback fires
                // once, when the final chunk is done.
                UtteranceCallback callback = NoOpFinishedCallback.INSTANCE;

                if (i == (splits.size() - 1)){
                    callback = onDone;
                }

                // Registered before enqueueing so the router finds it even if the drain thread
                // finishes this utterance at once.
                this.callbacks.pendingCallbacks.put(utteranceId, callback);
                engine.enqueue(splits.get(i), utteranceId);
            }
        } else {
            String utteranceId = UUID.randomUUID().toString();
            this.callbacks.pendingCallbacks.put(utteranceId, onDone);
            engine.enqueue(text, utteranceId);
        }
    }


}
