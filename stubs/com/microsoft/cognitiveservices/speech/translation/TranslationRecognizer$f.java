// Stand-in for the speech SDK's TranslationRecognizer$f: holds the recognizer to be stopped and its handle owner.
package com.microsoft.cognitiveservices.speech.translation;

public class TranslationRecognizer$f {
    public TranslationRecognizer val$a;
    public TranslationRecognizer this$0;

    public TranslationRecognizer$f(TranslationRecognizer a, TranslationRecognizer owner) {
        this.val$a = a;
        this.this$0 = owner;
    }
}
