// Stand-in for the speech SDK's TranslationRecognitionResult: carries the recognized text.
package com.microsoft.cognitiveservices.speech.translation;

public class TranslationRecognitionResult {
    private final String text;

    public TranslationRecognitionResult(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
