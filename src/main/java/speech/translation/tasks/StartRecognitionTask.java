package speech.translation.tasks;

import com.microsoft.cognitiveservices.speech.translation.TranslationRecognizer;
import com.microsoft.cognitiveservices.speech.translation.TranslationRecognizer$e;

/**
 * Runnable that begins continuous recognition on the object held by the owner's val$a field.
 */
public class StartRecognitionTask implements Runnable {

    public final TranslationRecognizer$e owner;

    @Override
    public void run() {
        TranslationRecognizer$e translationRecognizerCreateTask = this.owner;
        // Both val$a and the argument are read from the owner at run time, not when the task is
        // constructed.
        translationRecognizerCreateTask.val$a.startContinuousRecognition(TranslationRecognizer.i(translationRecognizerCreateTask.this$0));
    }

    public StartRecognitionTask(TranslationRecognizer$e translationRecognizerCreateTask) {
        this.owner = translationRecognizerCreateTask;
    }
}
