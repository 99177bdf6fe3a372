package app.galrevio.engine;

import android.speech.tts.UtteranceProgressListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps utterance ids to callbacks and fires each one at most once, on done or on error.
 */
public class UtteranceCallbackRouter extends UtteranceProgressListener {
    public final Map<String, UtteranceCallback> pendingCallbacks = new HashMap<>();

    @Override
    public void onStart(String s){}

    @Override
    public void onDone(String s) {
        // Removing the entry before invoking means a repeated onDone or onError for the same id
        // does nothing.
        UtteranceCallback cb = pendingCallbacks.get(s);
        if (cb != null) {
            pendingCallbacks.remove(s);
            cb.onFinished();
        }
    }

    @Override
    public void onError(String s) {
        // Errors finish the utterance the same way as success, so waiters are never left hanging.
        UtteranceCallback cb = pendingCallbacks.get(s);
        if (cb != null) {
            pendingCallbacks.remove(s);
            cb.onFinished();
        }
    }
}
