// Stand-in for the speech SDK's SpeechSynthesisCancellationDetails: why a result was canceled.
package com.microsoft.cognitiveservices.speech;

public class SpeechSynthesisCancellationDetails {
    private final SpeechSynthesisResult result;

    private SpeechSynthesisCancellationDetails(SpeechSynthesisResult result) {
        this.result = result;
    }

    public static SpeechSynthesisCancellationDetails fromResult(SpeechSynthesisResult result) {
        return new SpeechSynthesisCancellationDetails(result);
    }

    public CancellationReason getReason() {
        // Every canceled result reports Error here, although the SDK also has other cancellation
        // reasons.
        return result.reason == ResultReason.Canceled ? CancellationReason.Error : null;
    }

    public CancellationErrorCode getErrorCode() {
        return result.errorCode;
    }

    public String getErrorDetails() {
        return result.errorDetails;
    }
}
