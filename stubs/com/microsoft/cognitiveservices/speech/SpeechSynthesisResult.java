// Stand-in for the speech SDK's SpeechSynthesisResult: the outcome of one synthesis call. Like the
// SDK's, it holds resources until it is closed; the results not yet closed are kept in unclosed.
package com.microsoft.cognitiveservices.speech;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Carries no audio data, unlike the SDK's result.
 */
public class SpeechSynthesisResult implements AutoCloseable {
    public static final Set<SpeechSynthesisResult> unclosed = ConcurrentHashMap.newKeySet();
    final ResultReason reason;
    final CancellationErrorCode errorCode;
    final String errorDetails;

    SpeechSynthesisResult(ResultReason reason, CancellationErrorCode errorCode, String errorDetails) {
        this.reason = reason;
        this.errorCode = errorCode;
        this.errorDetails = errorDetails;
        unclosed.add(this);
    }

    public ResultReason getReason() {
        return reason;
    }

    @Override
    public void close() {
        unclosed.remove(this);
    }
}
