/*
 * Runs the start, result and stop tasks in turn against one TranslationRecognizer, checking that
 * its recognizing flag goes on and then off and that the text set between them comes back in the
 * result.
 */
package speech.translation.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.microsoft.cognitiveservices.speech.translation.TranslationRecognitionResult;
import com.microsoft.cognitiveservices.speech.translation.TranslationRecognizer;
import com.microsoft.cognitiveservices.speech.translation.TranslationRecognizer$d;
import com.microsoft.cognitiveservices.speech.translation.TranslationRecognizer$e;
import com.microsoft.cognitiveservices.speech.translation.TranslationRecognizer$f;

import org.junit.Test;

public class RecognitionTasksTest {
    @Test
    public void startCaptureStop() {
        TranslationRecognizer recognizer = new TranslationRecognizer();
        new StartRecognitionTask(new TranslationRecognizer$e(recognizer, recognizer)).run();
        assertTrue(recognizer.recognizing);
        recognizer.recognizedText = "שלום";
        // The test expects ResultTask to put its result in this one-element array, read after run
        // returns.
        TranslationRecognitionResult[] results = new TranslationRecognitionResult[1];
        new ResultTask(new TranslationRecognizer$d(recognizer), results).run();
        assertEquals("שלום", results[0].getText());
        new StopRecognitionTask(new TranslationRecognizer$f(recognizer, recognizer)).run();
        assertFalse(recognizer.recognizing);
    }
}
