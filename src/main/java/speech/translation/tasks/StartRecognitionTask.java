/*
 * Runnable that makes the owner's val$a start continuous recognition, passing the value
 * TranslationRecognizer.i returns for the owner's this$0.
 */
package speech.translation.tasks;

import com.microsoft.cognitiveservices.speech.translation.TranslationRecognizer;
import com.microsoft.cognitiveservices.speech.translation.TranslationRecognizer$e;

public class StartRecognitionTask implements Runnable {

    public final TranslationRecognizer$e owner;

    @Override
    public void run() {
        this.owner.val$a.startContinuousRecognition(TranslationRecognizer.i(this.owner.this$0));
    }

    public StartRecognitionTask(TranslationRecognizer$e owner) {
        this.owner = owner;
    }
}
