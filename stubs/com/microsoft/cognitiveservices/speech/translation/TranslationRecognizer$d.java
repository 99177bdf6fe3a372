// Stand-in for the speech SDK's TranslationRecognizer$d: holds the recognizer whose result is read.
package com.microsoft.cognitiveservices.speech.translation;

public class TranslationRecognizer$d {
    public TranslationRecognizer val$a;

    public TranslationRecognizer$d(TranslationRecognizer a) {
        this.val$a = a;
    }
}
