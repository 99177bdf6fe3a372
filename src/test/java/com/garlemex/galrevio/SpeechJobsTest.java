/*
 * Robolectric tests that drive SettingsActivity's speak and speak-to-file buttons, pitch and speed
 * bars and voice spinner. They then check prefs, dialogs and AudioConfig.speakerLines, which the
 * synthesizer fills with one "speaker: voice seconds s: input" line per utterance. The speak and
 * toFile helpers run a whole job and wait for it to end before the assertions read that shared
 * state. speakerLines keeps growing across calls inside a test, so its indices count from the
 * test's first utterance. An empty SpeechSynthesisResult.unclosed shows that every synthesis
 * result was closed.
 */
package com.garlemex.galrevio;

import static com.microsoft.cognitiveservices.speech.SpeechSynthesisResult.unclosed;
import static com.microsoft.cognitiveservices.speech.audio.AudioConfig.speakerLines;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SpeechJobsTest {
    static final String PROMPT = "\u05dc\u05d0 \u05db\u05bc\u05b8\u05ea\u05b7\u05d1\u05b0\u05ea\u05bc\u05b6\u05dd \u05e9\u05d5\u05dd \u05d3\u05d1\u05e8";
    SettingsActivity a;
    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        Env.reset();
        a = Env.open(new Intent());
        prefs = a.getSharedPreferences("galrevio_settings", 0);
    }

    /**
     * Returns a copy of every line so far, not only this call's, so lines is a running total: one
     * line spoken earlier plus the prompt and sample gives 3.
     */
    List<String> speak(String text, int lines) throws Exception {
        a.textInput.setText(text);
        a.speakButton.performClick();
        Env.waitUntil(() -> speakerLines.size() >= lines && a.tts.callbacks.pendingCallbacks.isEmpty());
        // Joining the speaking thread means the engine has returned, so the unclosed check sees
        // the finished job.
        a.tts.engine.speakingThread.join();
        return new ArrayList<>(speakerLines);
    }

    AlertDialog toFile(File target) throws Exception {
        a.textInput.setText("שלום לקובץ");
        a.speakToFileButton.performClick();
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, r.intent.getAction());
        assertEquals(5, r.requestCode);
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(target)));
        // Each poll idles the main looper so queued UI work runs; the re-enabled button marks the
        // end of the job.
        Env.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return ShadowAlertDialog.getLatestAlertDialog() != null && a.speakToFileButton.isEnabled();
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Whether this process still holds a file under dir open. */
    static boolean holdsOpen(File dir) throws Exception {
        // The path is canonical and ends in a slash, since fd links hold resolved paths and the
        // slash stops a sibling such as cache2 from matching.
        String prefix = dir.getCanonicalPath() + "/";
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.anyMatch(fd -> {
                try {
                    return Files.readSymbolicLink(fd).toString().startsWith(prefix);
                } catch (Exception gone) {
                    return false;
                }
            });
        }
    }

    @Test // typed Hebrew reaches the speaker in the female voice and its callback fires; empty text speaks prompt + female sample
    public void speakButtonSpeaksTypedTextOrPromptAndSample() throws Exception {
        List<String> l = speak("שלום עולם", 1);
        assertTrue(l.get(0), l.get(0).matches("speaker: he-IL-HilaNeural [0-9.]+ s: שלום עולם"));
        // Waits for 3 lines: index 0 is still the first call's line, so the prompt and sample sit
        // at 1 and 2.
        l = speak("", 3);
        assertTrue(l.get(1).endsWith(": " + PROMPT));
        assertTrue(l.get(2).endsWith(": אז אני פשוט משתמשת במשפט הזה כדי להמחיש איך אני מדברת"));
        assertTrue(unclosed.isEmpty());
    }

    @Test // the picked file gets a real WAV and the success dialog names it; nothing is left open
    public void speakToFileWritesWavAndShowsSuccess() throws Exception {
        File target = new File(a.getCacheDir(), "הקלטה.wav");
        AlertDialog d = toFile(target);
        assertFalse(holdsOpen(a.getCacheDir()) || holdsOpen(a.getFilesDir()));
        assertTrue(unclosed.isEmpty());
        assertEquals(a.getString(R.string.success_speak_to_file_title), shadowOf(d).getTitle().toString());
        assertEquals(a.getString(R.string.success_speak_to_file_description, "הקלטה.wav"), shadowOf(d).getMessage().toString());
        byte[] wav = Files.readAllBytes(target.toPath());
        // WAV layout puts RIFF at byte 0 and WAVE at byte 8; more than 1000 bytes rules out a bare
        // 44-byte header.
        assertEquals("RIFF", new String(wav, 0, 4));
        assertEquals("WAVE", new String(wav, 8, 4));
        assertTrue(wav.length > 1000);
    }

    @Test // a refused key shows the failure dialog; empty text speaks the prompt and asks for no file
    public void speakToFileRefusedKeyFailsAndEmptyTextSpeaksPrompt() throws Exception {
        // The synthesizer accepts only keys listed here, so the app's key is refused before
        // espeak-ng runs and no speaker line is added; the size 1 wait below therefore counts only
        // the prompt.
        System.setProperty("speech.keys", "other");
        AlertDialog d = toFile(new File(a.getCacheDir(), "x.wav"));
        assertEquals(a.getString(R.string.failed_speak_to_file_title), shadowOf(d).getTitle().toString());
        System.setProperty("speech.keys", "free-key");
        a.textInput.setText("");
        a.speakToFileButton.performClick();
        Env.waitUntil(() -> speakerLines.size() == 1);
        assertTrue(speakerLines.get(0).endsWith(": " + PROMPT));
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }

    @Test // moving the bars stores pitch/speed and the SSML carries the matching prosody
    public void seekBarsStoreAndShapeProsody() throws Exception {
        a.pitchBar.setProgress(75);
        a.speedBar.setProgress(25);
        // These two points match progress divided by 50; delta 0 works because 1.5 and 0.5 are
        // exact floats.
        assertEquals(1.5f, prefs.getFloat("tts_pitch", 0), 0);
        assertEquals(0.5f, prefs.getFloat("tts_speed", 0), 0);
        // Speed 0.5 becomes rate -30% and pitch 1.5 becomes +25% in the SSML passed to the
        // synthesizer.
        assertTrue(speak("שלום", 1).get(0).contains("<prosody rate=\"-30%\" pitch=\"+25%\">שלום</prosody>"));
    }

    @Test // choosing the male voice stores it and the engine speaks (prompt and male sample) with the male service voice
    public void spinnerChoosesMaleVoice() throws Exception {
        a.voiceSpinner.setSelection(1);
        // Idles the main looper so work queued by the selection runs before the preference is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("MALE", prefs.getString("tts_voice", null));
        List<String> l = speak("", 2);
        assertTrue(l.get(0).startsWith("speaker: he-IL-AvriNeural "));
        assertTrue(l.get(1).matches("speaker: he-IL-AvriNeural .*: אז אני פשוט משתמש במשפט הזה כדי להמחיש איך אני מדבר"));
    }
}
