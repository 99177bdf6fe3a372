package speech.translation.tasks;

import com.microsoft.cognitiveservices.speech.translation.TranslationRecognizer;
import com.microsoft.cognitiveservices.speech.translation.TranslationRecognizer$f;

/**
 * Runnable that ends continuous recognition on the object held by the owner's val$a field.
 */
public class StopRecognitionTask implements Runnable {

    public final TranslationRecognizer$f owner;

    @Override
    public void run() {
        TranslationRecognizer$f translationRecognizerCreateTask = this.owner;
        // Counterpart of StartRecognitionTask; both read their targets from the owner only when
        // run.
        translationRecognizerCreateTask.val$a.stopContinuousRecognition(TranslationRecognizer.o(translationRecognizerCreateTask.this$0));
    }

    public StopRecognitionTask(TranslationRecognizer$f translationRecognizerCreateTask) {
        this.owner = translationRecognizerCreateTask;
    }
}
