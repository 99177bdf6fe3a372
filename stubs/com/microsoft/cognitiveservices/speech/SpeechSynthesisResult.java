// Stand-in for the speech SDK's SpeechSynthesisResult: the outcome of one synthesis call.
package com.microsoft.cognitiveservices.speech;

public class SpeechSynthesisResult {
    final ResultReason reason;
    final CancellationErrorCode errorCode;
    final String errorDetails;

    SpeechSynthesisResult(ResultReason reason, CancellationErrorCode errorCode, String errorDetails) {
        this.reason = reason;
        this.errorCode = errorCode;
        this.errorDetails = errorDetails;
    }

    public ResultReason getReason() {
        return reason;
    }
}
