// Stand-in for the speech SDK's TranslationRecognizer$e: holds the recognizer to be started and its handle owner.
package com.microsoft.cognitiveservices.speech.translation;

public class TranslationRecognizer$e {
    public TranslationRecognizer val$a;
    public TranslationRecognizer this$0;

    public TranslationRecognizer$e(TranslationRecognizer a, TranslationRecognizer owner) {
        this.val$a = a;
        this.this$0 = owner;
    }
}
