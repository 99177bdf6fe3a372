/*
 * Runnable that builds a TranslationRecognitionResult from what TranslationRecognizer.d returns
 * for the source's val$a, and stores it in slot 0 of the shared results array so the code that
 * passed the array can read it after run.
 */
package speech.translation.tasks;

import com.microsoft.cognitiveservices.speech.translation.TranslationRecognitionResult;
import com.microsoft.cognitiveservices.speech.translation.TranslationRecognizer;
import com.microsoft.cognitiveservices.speech.translation.TranslationRecognizer$d;

public class ResultTask implements Runnable {

    public final TranslationRecognizer$d source;
    public final TranslationRecognitionResult[] results;

    public ResultTask(TranslationRecognizer$d source, TranslationRecognitionResult[] results) {
        this.source = source;
        this.results = results;
    }

    @Override
    public void run() {
        this.results[0] = new TranslationRecognitionResult(TranslationRecognizer.d(this.source.val$a));
    }
}
