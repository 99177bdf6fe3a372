/*
 * Exercises HebrewSpeechEngine's pure rules, which are text cleaning, pitch and rate banding, the
 * choice of text API, and VoiceOption name matching. It also covers GalreVioManager.splitText and
 * one stop-then-enqueue thread race. setUp gets the engine from a fresh manager after Env.reset,
 * so each test starts with default pitch, speed and listener.
 */
package app.galrevio.engine;

import static app.galrevio.engine.VoiceOption.*;
import static org.junit.Assert.*;

import android.speech.tts.UtteranceProgressListener;

import com.garlemex.galrevio.Env;
import com.garlemex.galrevio.SettingsActivity;
import com.google.common.util.concurrent.Uninterruptibles;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpeechRulesTest {
    GalreVioManager m;
    HebrewSpeechEngine e;

    @Before
    public void setUp() throws Exception {
        Env.reset();
        m = new GalreVioManager(RuntimeEnvironment.getApplication());
        e = m.engine;
    }

    @Test // text is made safe for SSML and speech
    public void sanitizeText() {
        // Line breaks become ". ", angle brackets are dropped, & becomes "and", and a currency
        // sign becomes its Hebrew word after the number with no space.
        assertEquals("a. b", e.sanitizeText("a\nb"));
        assertEquals("x y and z", e.sanitizeText(" x < y & z> "));
        assertEquals("5שקלים 3דולר", e.sanitizeText("5₪ 3$"));
        assertEquals("(a) - b.", e.sanitizeText("((a)) --- b* ."));
    }

    /**
     * Sets pitch and speed to the same value and joins the two bands. For example, 1.35 gives +15%
     * pitch and +30% rate, while 3f hits the caps.
     */
    String[] bands(float... v) {
        String[] r = new String[v.length];
        for (int i = 0; i < v.length; i++) {
            e.pitch = e.speed = v[i];
            r[i] = e.pitchPercent() + e.ratePercent();
        }
        return r;
    }

    @Test // pitch in 5% and rate in 10% steps, capped; the bars' progress maps to them; only "+0%" both uses plain text
    public void pitchAndRateBands() {
        assertArrayEquals(new String[] {"-45%-50%", "-25%-30%", "-10%-20%", "-5%-10%", "+0%+0%", "+0%+0%",
                "+0%+0%", "+5%+10%", "+15%+30%", "+25%+50%", "+45%+90%"},
                bands(0.1f, 0.5f, 0.75f, 0.85f, 0.95f, 1f, 1.05f, 1.15f, 1.35f, 1.5f, 3f));
        // Both values band to +0% (1.05 and 0.95 fall in the zero band above), so the plain text
        // path is used. Raising pitch to 1.1 leaves that band.
        e.pitch = 1.05f;
        e.speed = 0.95f;
        assertTrue(e.useTextApi());
        e.pitch = 1.1f;
        assertFalse(e.useTextApi());
        // progressToRate is static and accepts a null first argument; progress 0 maps to 0.1 and
        // 75 to 1.5.
        assertEquals(0.1f, SettingsActivity.progressToRate(null, 0), 0);
        assertEquals(1.5f, SettingsActivity.progressToRate(null, 75), 0);
    }

    @Test // chunks keep every word, within maxLength-1000 (or -500, -100, -1); an over-long word stands alone
    public void splitTextChunkSizes() {
        // 1000 four-letter words joined by spaces make 4999 characters.
        String text = String.join(" ", java.util.Collections.nCopies(1000, "שלום"));
        List<String> s = m.splitText(text, 4000);
        assertEquals(3000, s.get(0).length());
        assertEquals(1999, s.get(1).length());
        assertEquals(text, String.join(" ", s).trim());
        // At a limit of 800 a chunk holds 300 characters, so 4999 characters need 17 chunks (16 ×
        // 300 = 4800, plus the rest).
        s = m.splitText(text, 800);
        assertEquals(300, s.get(0).length());
        assertEquals(17, s.size());
        assertEquals(50, m.splitText(text, 150).get(0).length());
        assertEquals(List.of(" ab", "abcdef", "ab"), m.splitText("ab abcdef ab", 5));
        assertEquals(List.of("a", "b"), m.splitText("a b", 1));
    }

    @Test // a drain thread let go by stopSpeaking ends without clearing the flag of the thread after it
    public void stopThenEnqueueLeavesTheNewDrainThreadSpeaking() throws Exception {
        CountDownLatch[] inDone = {new CountDownLatch(1), new CountDownLatch(1)};
        CountDownLatch[] release = {new CountDownLatch(1), new CountDownLatch(1)};
        // onDone counts down the latch picked by the utterance id ("0" or "1") and then blocks on
        // a matching release latch. This lets the test hold each drain thread inside its last
        // callback and choose the order in which they finish.
        e.listener = new UtteranceProgressListener() {
            @Override public void onStart(String id) {}
            @Override public void onError(String id) {}
            @Override public void onDone(String id) {
                inDone[Integer.parseInt(id)].countDown();
                Uninterruptibles.awaitUninterruptibly(release[Integer.parseInt(id)]);
            }
        };
        e.enqueue("אחת", "0");
        Thread first = e.speakingThread;
        inDone[0].await();
        // The first thread is parked in onDone when stopSpeaking runs, and enqueue then starts a
        // second thread while the first is still alive.
        e.stopSpeaking();
        e.enqueue("שתיים", "1");
        Thread second = e.speakingThread;
        inDone[1].await();
        // The first thread is let go while the second is still parked, so speaking must stay true
        // until the second one returns.
        release[0].countDown();
        first.join();
        assertTrue(e.speaking);
        release[1].countDown();
        second.join();
        assertFalse(e.speaking);
    }

    @Test // exact device name first, then "female" before "male", else null
    public void voiceFromName() {
        // Matching ignores case. "female" is checked before "male" because "female" contains
        // "male", which is why "my Female voice" must resolve to FEMALE.
        assertEquals(MALE, fromName("HEB-isr-male"));
        assertEquals(FEMALE, fromName("heb-ISR-Female"));
        assertEquals(FEMALE, fromName("my Female voice"));
        assertEquals(MALE, fromName("male"));
        assertNull(fromName("other"));
        assertNull(fromName(null));
    }
}
