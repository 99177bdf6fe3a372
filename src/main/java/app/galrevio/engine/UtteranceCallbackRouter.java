/*
 * Routes per-utterance done and error notices to callbacks registered by id in pendingCallbacks.
 * Each entry is removed before it runs, so it fires at most once; unknown ids are ignored, and an
 * error is treated like completion.
 */
package app.galrevio.engine;

import android.speech.tts.UtteranceProgressListener;

import java.util.HashMap;
import java.util.Map;

public class UtteranceCallbackRouter extends UtteranceProgressListener {
    public final Map<String, UtteranceCallback> pendingCallbacks = new HashMap<>();

    @Override
    public void onStart(String utteranceId){}

    @Override
    public void onDone(String utteranceId) {
        UtteranceCallback callback = pendingCallbacks.get(utteranceId);
        if (callback != null) {
            pendingCallbacks.remove(utteranceId);
            callback.onFinished();
        }
    }

    @Override
    public void onError(String utteranceId) {
        UtteranceCallback callback = pendingCallbacks.get(utteranceId);
        if (callback != null) {
            pendingCallbacks.remove(utteranceId);
            callback.onFinished();
        }
    }
}
