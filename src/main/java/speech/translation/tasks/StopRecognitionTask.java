/*
 * Runnable that makes the owner's val$a stop continuous recognition, passing the value
 * TranslationRecognizer.o returns for the owner's this$0.
 */
package speech.translation.tasks;

import com.microsoft.cognitiveservices.speech.translation.TranslationRecognizer;
import com.microsoft.cognitiveservices.speech.translation.TranslationRecognizer$f;

public class StopRecognitionTask implements Runnable {

    public final TranslationRecognizer$f owner;

    @Override
    public void run() {
        this.owner.val$a.stopContinuousRecognition(TranslationRecognizer.o(this.owner.this$0));
    }

    public StopRecognitionTask(TranslationRecognizer$f owner) {
        this.owner = owner;
    }
}
