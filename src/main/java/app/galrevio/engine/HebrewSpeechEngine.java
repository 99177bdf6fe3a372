/*
 * Drives speech synthesis through the Speech SDK, sending audio to the default speaker. Utterances
 * arrive through enqueue into a concurrent queue that one background thread drains, calling
 * speakAsync for each and then the listener's onDone with its id; speakSync and speakNow
 * synthesize on the caller's thread. Each request uses the plain-text API when pitch and rate both
 * map to "+0%", otherwise an SSML document with prosody values, after sanitizing the text. On a
 * failed result the engine may switch once per utterance to a synthesizer built on the paid key
 * and repeat the request; the synthesizer is created lazily and rebuilt when the voice changes or
 * speech stops.
 */
package app.galrevio.engine;

import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import app.analytics.AnalyticsTracker;
import app.remotekey.AzureKey;
import app.remotekey.RemoteKeyCache;

import com.garlemex.galrevio.Secrets;
import com.microsoft.cognitiveservices.speech.CancellationErrorCode;
import com.microsoft.cognitiveservices.speech.CancellationReason;
import com.microsoft.cognitiveservices.speech.ResultReason;
import com.microsoft.cognitiveservices.speech.SpeechConfig;
import com.microsoft.cognitiveservices.speech.SpeechSynthesisCancellationDetails;
import com.microsoft.cognitiveservices.speech.SpeechSynthesisResult;
import com.microsoft.cognitiveservices.speech.SpeechSynthesizer;
import com.microsoft.cognitiveservices.speech.audio.AudioConfig;

import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Future;

public class HebrewSpeechEngine {

    private static final String LOG_TAG = "EmbeddedHebrewMicrosoftTtsEngine";
    /**
     * Starts FREE and becomes PAID only when initPaidSynthesizer builds its synthesizer; nothing
     * in this class sets it back.
     */
    public Tier tier = Tier.FREE;
    /**
     * Pitch and speed are multipliers around 1.0, written by the manager and mapped to percentage
     * strings by pitchPercent and ratePercent.
     */
    public float pitch;
    public float speed;
    public SpeechSynthesizer synthesizer = null;
    public VoiceOption voice;
    /**
     * True while a drain thread is running or about to start; this class reads and writes it only
     * under the object's lock.
     */
    public boolean speaking = false;
    public UtteranceProgressListener listener;
    public final PaidTierSelector tierSelector;
    public final ConcurrentLinkedQueue<Utterance> queue;
    public Thread speakingThread;
    /**
     * Id of the last utterance retried on the paid synthesizer; a second failure of the same id is
     * not retried again.
     */
    public String lastUtteranceId = "";

    public HebrewSpeechEngine(VoiceOption voice) {
        this.voice = voice;
        // The field initializer has already set synthesizer to null, so this builds one now; it
        // stays null if no config can be made.
        this.synthesizer = this.ensureSynthesizer();
        this.queue = new ConcurrentLinkedQueue<>();
        this.tierSelector = new PaidTierSelector();
    }

    public void setVoice(VoiceOption voice) {
        // Nothing is rebuilt when the voice is unchanged; on the paid tier initPaidSynthesizer
        // releases and rebuilds on the paid key, otherwise the next synthesizer comes from
        // createSpeechConfig.
        if (!voice.equals(this.voice)) {
            this.voice = voice;
            if(this.tier.equals(Tier.PAID)){
                initPaidSynthesizer();
            }else{
                this.releaseSynthesizer();
                this.synthesizer = this.ensureSynthesizer();
            }

        }
    }

    /**
     * Speaks at once on the calling thread, bypassing the queue; the fresh id is used only by
     * failure handling, since speakSync never calls the listener, and any exception is only
     * logged.
     */
    public void speakNow(CharSequence text) {
        try {
            String utteranceId = UUID.randomUUID().toString();
            Utterance utterance = new Utterance(text, utteranceId);
            this.speakSync(utterance);
        } catch (Exception e) {
            AnalyticsTracker.getInstance().logException("sync speech failed: start", e);
        }
    }

    /**
     * Logs the failure, with the cancellation reason, code and details when the result was
     * canceled, then retries once on the paid synthesizer if this id has not been retried yet and
     * the tier selector asks for it. Returns true only when it retried, so speakAsync leaves the
     * done notice to the nested speakAsync call.
     */
    public final boolean handleAsyncFailure(Utterance utterance, SpeechSynthesisResult result, ResultReason reason) {
        AnalyticsTracker.getInstance().logError("async speech failed: " + reason.name());
        String utteranceId = utterance.utteranceId;
        if (reason == ResultReason.Canceled) {
            SpeechSynthesisCancellationDetails cancellationDetails = SpeechSynthesisCancellationDetails.fromResult(result);
            CancellationReason cancellationReason = cancellationDetails.getReason();
            CancellationErrorCode errorCode = cancellationDetails.getErrorCode();
            String errorDetails = cancellationDetails.getErrorDetails();

            Log.e(LOG_TAG, "CANCELED: ErrorCode=" + errorCode);
            Log.e(LOG_TAG, "CANCELED: ErrorDetails=" + errorDetails);

            AnalyticsTracker.getInstance().logError("async speech failed: CANCELED Reason: " + cancellationReason + ". UtteranceID: " + utteranceId);
            AnalyticsTracker.getInstance().logError("async speech failed: CANCELED ErrorCode: " + errorCode + ". UtteranceID: " + utteranceId);
            AnalyticsTracker.getInstance().logError("async speech failed: CANCELED Details: " + errorDetails + ". UtteranceID: " + utteranceId);
        }

        // Recording the id before the retry stops a second failure of the same utterance from
        // retrying again; with tier PAID the selector also returns false.
        if (lastUtteranceId != null && !lastUtteranceId.equals(utteranceId)) {
            if (this.tierSelector.isPaidRequired(this.tier)) {
                AnalyticsTracker.getInstance().logEvent("switched_to_paid_synthesizer");
                this.initPaidSynthesizer();
                lastUtteranceId = utteranceId;
                this.speakAsync(utterance);
                return true;
            }
        }
        return false;
    }


    /**
     * Same checks as handleAsyncFailure, but the retry goes through speakSync and nothing is
     * returned.
     */
    public final void handleSyncFailure(Utterance utterance, SpeechSynthesisResult result, ResultReason reason) {
        AnalyticsTracker.getInstance().logError("sync speech failed: " + reason.name());

        String utteranceId = utterance.utteranceId;
        if (reason == ResultReason.Canceled) {
            SpeechSynthesisCancellationDetails cancellationDetails = SpeechSynthesisCancellationDetails.fromResult(result);
            CancellationReason cancellationReason = cancellationDetails.getReason();
            CancellationErrorCode errorCode = cancellationDetails.getErrorCode();
            String errorDetails = cancellationDetails.getErrorDetails();

            Log.e(LOG_TAG, "CANCELED: ErrorCode=" + errorCode);
            Log.e(LOG_TAG, "CANCELED: ErrorDetails=" + errorDetails);

            AnalyticsTracker.getInstance().logError("sync speech failed: CANCELED Reason: " + cancellationReason + ". UtteranceID: " + utteranceId);
            AnalyticsTracker.getInstance().logError("sync speech failed: CANCELED ErrorCode: " + errorCode + ". UtteranceID: " + utteranceId);
            AnalyticsTracker.getInstance().logError("sync speech failed: CANCELED Details: " + errorDetails + ". UtteranceID: " + utteranceId);
        }

        if (lastUtteranceId != null && !lastUtteranceId.equals(utteranceId)) {
            if (this.tierSelector.isPaidRequired(this.tier)) {
                AnalyticsTracker.getInstance().logEvent("switched_to_paid_synthesizer");
                this.initPaidSynthesizer();
                lastUtteranceId = utteranceId;
                this.speakSync(utterance);
            }
        }
    }

    /**
     * Returns without a result and never calls the listener; a null text or a missing synthesizer
     * does nothing.
     */
    public void speakSync(Utterance utterance) {
        try {
            CharSequence text = utterance.text;
            if (text != null) {
                SpeechSynthesizer synthesizer = this.ensureSynthesizer();

                if (synthesizer != null) {
                    // Sync speech call; the result is closed once it has been handled
                    try (SpeechSynthesisResult result = this.synthesizeSync(text, synthesizer)) {

                        ResultReason reason = result.getReason();

                        if (reason != ResultReason.SynthesizingAudioCompleted) {
                            this.handleSyncFailure(utterance, result, reason);
                        }
                    }
                }
            }
        } catch (Exception e) {
            AnalyticsTracker.getInstance().logException("sync speech failed: speakUtteranceSync", e);
        }
    }

    /**
     * Blocks until the service answers; both callers close the returned result.
     */
    public final SpeechSynthesisResult synthesizeSync(CharSequence text, SpeechSynthesizer synthesizer) {
        SpeechSynthesisResult result;
        if (this.useTextApi()) {
            AnalyticsTracker.getInstance().logEvent("speech_sync_text_api_request");
            result = synthesizer.SpeakText(this.sanitizeText(text.toString()));
        } else {
            String ssml = this.buildSsml(text);
            AnalyticsTracker.getInstance().logEvent("speech_sync_ssml_api_request");
            result = synthesizer.SpeakSsml(ssml);
        }
        return result;
    }

    /**
     * Adds the item and starts a new drain thread only when speaking is false; otherwise the
     * running thread picks the item up, because drainsOn checks the queue under the same lock.
     */
    public synchronized void enqueue(CharSequence text, String utteranceId) {
        this.queue.add(new Utterance(text, utteranceId));
        if (!this.speaking) {
            this.speaking = true;
            // The thread drains until the queue is empty or stopSpeaking lets it go; see
            // drainsOn.
            this.speakingThread = new Thread(() -> {
                // drainsOn is checked before every poll; after stopSpeaking it returns false for
                // this thread, which then ends after its current utterance.
                while (this.drainsOn(Thread.currentThread())) {
                    Utterance utterance = this.queue.poll();
                    if (utterance != null) {
                        this.speakAsync(utterance);
                    }
                }
            });
            try {
                this.speakingThread.start();
            } catch (Exception e) {
                AnalyticsTracker.getInstance().logException("async speech failed: speakingThread start failed", e);
                // If the thread cannot start, speaking is cleared and only this id is reported
                // done; the item stays queued for the next enqueue that starts a thread.
                this.speaking = false;
                this.notifyDoneAfterError(utteranceId,"speak");
            }
        }
    }

    /**
     * Under the lock that enqueue and stopSpeaking hold, so an item enqueued while the drain
     * thread ends is never left behind: the current drain thread goes on while the queue holds
     * items, and clears speaking when it is empty; a thread that stopSpeaking let go ends without
     * touching speaking, so it cannot end the flag of the thread started after it.
     */
    public final synchronized boolean drainsOn(Thread drainThread) {
        if (this.speakingThread != drainThread) {
            return false;
        }
        this.speaking = !this.queue.isEmpty();
        return this.speaking;
    }

    /**
     * Reports an id done after a failure; if listener is still null or throws, the exception is
     * logged instead of reaching the caller.
     */
    public final void notifyDoneAfterError(String utteranceId, String tracerAndMethod) {
        try {
            this.listener.onDone(utteranceId);
        } catch (Exception e) {
            AnalyticsTracker.getInstance().logException("ttsOnDone " + tracerAndMethod, e);
        }
    }

    /**
     * Runs on the drain thread: blocks on the future for the result, then reports the id done
     * through the listener, including when the text is null or no synthesizer could be built.
     */
    public void speakAsync(Utterance utterance) {
        try {
            CharSequence text = utterance.text;
            if (text != null) {
                SpeechSynthesizer synthesizer = this.ensureSynthesizer();

                if (synthesizer != null) {
                        Future<SpeechSynthesisResult> futureResult;
                        if (this.useTextApi()) {
                            AnalyticsTracker.getInstance().logEvent("speech_async_text_api_request");
                            futureResult = synthesizer.SpeakTextAsync(this.sanitizeText(text.toString()));
                        } else {
                            String ssml = this.buildSsml(text);
                            AnalyticsTracker.getInstance().logEvent("speech_async_ssml_api_request");
                            futureResult = synthesizer.SpeakSsmlAsync(ssml);
                        }

                        // The result is closed once it has been handled, on every path.
                        try (SpeechSynthesisResult result = futureResult.get()) {
                            ResultReason reason = result.getReason();
                            if (reason != ResultReason.SynthesizingAudioCompleted) {
                                boolean repeated = handleAsyncFailure(utterance, result, reason);
                                // The retry's own speakAsync call reports this id done, so the
                                // notice below is skipped.
                                if (repeated) return;
                            }
                        }

                }
            }
            this.listener.onDone(utterance.utteranceId);
        } catch (Exception e) {
            // After stopSpeaking has cleared speakingThread, failures of the interrupted call are
            // not logged, but the id is still reported done.
            if (this.speakingThread != null) {
                AnalyticsTracker.getInstance().logException("async speech failed: speakUtteranceAsync", e);
            }
            this.notifyDoneAfterError(utterance.utteranceId, "speakUtteranceAsync");
        }
    }

    /**
     * Order matters: line breaks become sentence stops before whitespace is collapsed, and &, <
     * and > are replaced so the text can sit inside the SSML built by buildSsml; for example "a &
     * b\n<c>" becomes "a and b. c".
     */
    public final String sanitizeText(String text) {
        return text.replace("&", " and ")
                .replace("*", "")
                .replace("₪", "שקלים")
                .replace("$", "דולר")
                .replace("\n", ". ")
                .replace("\r", ". ")
                .replaceAll("\\s+", " ")
                .replace("<", " ")
                .replace(">", " ")
                .replaceAll("-+", "-")
                .replaceAll("_+", "_")
                .replaceAll("=+", "=")
                .replaceAll("  +", " ")
                .replaceAll("\\)\\)+", ")")
                .replaceAll("\\(\\(+", "(")
                .replaceAll("\\*\\*+", "*")
                .replace(" .", ".")
                .replace(" )", ")")
                .replace("( ", "(")
                .replace("[", " ")
                .replace("]", " ")
                .replaceAll("\n\n+", "\n")
                .replaceAll(" +", " ")
                .trim();
    }

    public final synchronized void stopSpeaking() {
        // Clears pending items, cuts off current audio by releasing the synthesizer, and nulls
        // speakingThread so drainsOn lets the old thread go; the next enqueue starts a fresh
        // thread and the next request builds a new synthesizer.
        this.queue.clear();
        this.releaseSynthesizer();
        if (this.speakingThread != null) {
            this.speakingThread.interrupt();
            this.speakingThread = null;
        }
        this.speaking = false;
    }

    /**
     * Maps pitch to an SSML prosody step: the distance from 1.0 in rounded percent picks a
     * 10-point bucket worth 5%, capped at 45% either way. For example 0.75 gives 25 and "-10%",
     * 1.5 gives 50 and "+25%", and 0.95 gives 5 and "+0%".
     */
    public String pitchPercent() {
        if (this.pitch < 1.0F) {
            int percent = Math.round((1.0F - this.pitch) * 100.0F);
            if (percent >= 0 && percent < 10) {
                return "+0%";
            } else if (percent >= 10 && percent < 20) {
                return "-5%";
            } else if (percent >= 20 && percent < 30) {
                return "-10%";
            } else if (percent >= 30 && percent < 40) {
                return "-15%";
            } else if (percent >= 40 && percent < 50) {
                return "-20%";
            } else if (percent >= 50 && percent < 60) {
                return "-25%";
            } else if (percent >= 60 && percent < 70) {
                return "-30%";
            } else if (percent >= 70 && percent < 80) {
                return "-35%";
            } else if (percent >= 80 && percent < 90) {
                return "-40%";
            } else {
                return percent >= 90 ? "-45%" : "-" + percent + "%";
            }
        } else if (this.pitch > 1.0F) {
            int percent = Math.round((this.pitch - 1.0F) * 100.0F);
            if (percent >= 0 && percent < 10) {
                return "+0%";
            } else if (percent >= 10 && percent < 20) {
                return "+5%";
            } else if (percent >= 20 && percent < 30) {
                return "+10%";
            } else if (percent >= 30 && percent < 40) {
                return "+15%";
            } else if (percent >= 40 && percent < 50) {
                return "+20%";
            } else if (percent >= 50 && percent < 60) {
                return "+25%";
            } else if (percent >= 60 && percent < 70) {
                return "+30%";
            } else if (percent >= 70 && percent < 80) {
                return "+35%";
            } else if (percent >= 80 && percent < 90) {
                return "+40%";
            } else {
                return percent >= 90 ? "+45%" : "+" + percent + "%";
            }
        } else {
            return "+0%";
        }
    }

    /**
     * Same idea for speed with different steps: 1.5 gives 50 and "+50%", 2.0 gives 100 and "+90%",
     * while the slower side uses wider buckets, so 0.5 gives 50 and "-30%" and 0.2 gives 80 and
     * "-50%".
     */
    public String ratePercent() {
        if (this.speed < 1.0F) {
            int percent = Math.round((1.0F - this.speed) * 100.0F);
            if (percent >= 0 && percent < 10) {
                return "+0%";
            } else if (percent >= 10 && percent < 20) {
                return "-10%";
            } else if (percent >= 20 && percent < 40) {
                return "-20%";
            } else if (percent >= 40 && percent < 60) {
                return "-30%";
            } else if (percent >= 60 && percent < 80) {
                return "-40%";
            } else {
                return percent >= 80 ? "-50%" : "-" + percent + "%";
            }
        } else if (this.speed > 1.0F) {
            int percent = Math.round((this.speed - 1.0F) * 100.0F);
            if (percent >= 0 && percent < 10) {
                return "+0%";
            } else if (percent >= 10 && percent < 20) {
                return "+10%";
            } else if (percent >= 20 && percent < 30) {
                return "+20%";
            } else if (percent >= 30 && percent < 40) {
                return "+30%";
            } else if (percent >= 40 && percent < 50) {
                return "+40%";
            } else if (percent >= 50 && percent < 60) {
                return "+50%";
            } else if (percent >= 60 && percent < 70) {
                return "+60%";
            } else if (percent >= 70 && percent < 80) {
                return "+70%";
            } else if (percent >= 80 && percent < 90) {
                return "+80%";
            } else {
                return percent >= 90 ? "+90%" : "+" + percent + "%";
            }
        } else {
            return "+0%";
        }
    }

    /**
     * Builds the speaker synthesizer on first need from createSpeechConfig and reuses it until
     * released; returns null when no config can be made, and callers then skip synthesis.
     */
    public SpeechSynthesizer ensureSynthesizer() {
        if (this.synthesizer == null) {
            SpeechConfig speechConfig = this.createSpeechConfig();
            if (speechConfig != null) {
                AudioConfig audioConfig = AudioConfig.fromDefaultSpeakerOutput();
                this.synthesizer = new SpeechSynthesizer(speechConfig, audioConfig);
            }
        }

        return this.synthesizer;
    }

    /**
     * True only when both steps come out as "+0%", e.g. pitch 1.05 and speed 0.95; the request
     * then goes as plain text and no prosody is sent.
     */
    public final boolean useTextApi() {

        return this.pitchPercent().equals("+0%") &&
                this.ratePercent().equals("+0%");
    }

    public final void releaseSynthesizer() {
        if (this.synthesizer != null) {
            // Stops current output before closing; a failure to close is ignored, and nulling the
            // field lets ensureSynthesizer or initPaidSynthesizer build the next one.
            this.synthesizer.StopSpeakingAsync();
            try {
                this.synthesizer.close();
            } catch (Exception ignored) {
                // not an issue
            }

            this.synthesizer = null;
        }
    }

    /**
     * Key and region come from RemoteKeyCache, each given the matching Secrets value as its second
     * argument; any exception is logged and yields null.
     */
    public final SpeechConfig createSpeechConfig() {
        SpeechConfig speechConfig = null;

        try {
            Secrets secrets = new Secrets();
            String subscriptionKey = RemoteKeyCache.getRemoteKey(AzureKey.AZURE_TTS_HEBREW_KEY_1, secrets.getazurettskey("com.garlemex.galrevio"));
            String serviceRegion = RemoteKeyCache.getRemoteKey(AzureKey.AZURE_TTS_HEBREW_LOCATION, secrets.getazurettslocation("com.garlemex.galrevio"));
            speechConfig = SpeechConfig.fromSubscription(subscriptionKey, serviceRegion);
            speechConfig.setSpeechSynthesisVoiceName(this.voice.voiceName);
        } catch (Exception e) {
            AnalyticsTracker.getInstance().logException("speech config creation failed", e);
        }

        return speechConfig;
    }

    public void initPaidSynthesizer() {
        // The old synthesizer is released first, so if the paid config fails the field stays null
        // and tier unchanged, and the next ensureSynthesizer call builds one from
        // createSpeechConfig.
        this.releaseSynthesizer();
        SpeechConfig speechConfig = null;

        try {
            Secrets secrets = new Secrets();
            String subscriptionKey = RemoteKeyCache.getRemoteKey(AzureKey.AZURE_TTS_HEBREW_PAID_KEY, secrets.getazurettspaidkey("com.garlemex.galrevio"));
            String serviceRegion = RemoteKeyCache.getRemoteKey(AzureKey.AZURE_TTS_HEBREW_LOCATION, secrets.getazurettslocation("com.garlemex.galrevio"));
            speechConfig = SpeechConfig.fromSubscription(subscriptionKey, serviceRegion);
            speechConfig.setSpeechSynthesisVoiceName(this.voice.voiceName);
        } catch (Exception e) {
            AnalyticsTracker.getInstance().logException("speech paid config creation failed", e);
        }


        if (speechConfig != null) {
            AudioConfig audioConfig = AudioConfig.fromDefaultSpeakerOutput();
            this.synthesizer = new SpeechSynthesizer(speechConfig, audioConfig);
            this.tier = Tier.PAID;
        }
    }

    public final String buildSsml(CharSequence text) {
        // The voice name and prosody values come from the enum constant and the percent methods,
        // and the text is sanitized, which replaces the characters that would break the markup.
        String sanitized = this.sanitizeText(text.toString());
        return String.format("<speak version=\"1.0\" xmlns=\"http://www.w3.org/2001/10/synthesis\" xml:lang=\"he-IL\"><voice name=\"%s\"><prosody rate=\"%s\" pitch=\"%s\">%s</prosody></voice></speak>",
                this.voice.voiceName,
                this.ratePercent(),
                this.pitchPercent(),
                sanitized);
    }

    /**
     * Pairs text with the id under which the manager registered its callback, so a retry reports
     * done under the same id.
     */
    public static class Utterance {
        public final CharSequence text;
        public final String utteranceId;

        public Utterance(CharSequence text, String utteranceId) {
            this.text = text;
            this.utteranceId = utteranceId;
        }
    }
}
