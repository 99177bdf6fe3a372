// Stand-in for the speech SDK's TranslationRecognizer: no recognition, only a recognizing flag
// and a preset recognized text.
package com.microsoft.cognitiveservices.speech.translation;

public class TranslationRecognizer {
    public boolean recognizing;
    public String recognizedText;

    public static String d(TranslationRecognizer r) {
        return r.recognizedText;
    }

    public static TranslationRecognizer i(TranslationRecognizer r) {
        return r;
    }

    public static TranslationRecognizer o(TranslationRecognizer r) {
        return r;
    }

    public void startContinuousRecognition(TranslationRecognizer handle) {
        handle.recognizing = true;
    }

    public void stopContinuousRecognition(TranslationRecognizer handle) {
        handle.recognizing = false;
    }
}
