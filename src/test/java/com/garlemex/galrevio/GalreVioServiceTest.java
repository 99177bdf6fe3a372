/*
 * Drives GalreVioService as the system would: it is resolved by the TTS service action, created by
 * Robolectric, and given SynthesisRequests. Its output is read from AudioConfig.speakerLines, a
 * shared RecordingCallback, started activities and stored preferences. service(paid) chooses
 * between an active purchase and none before onCreate, and say() sets the request's pitch and
 * rate. The tests cover speaking versus the once-a-minute subscription prompt, when request pitch
 * and rate are stored, and language and voice queries.
 */
package com.garlemex.galrevio;

import static android.speech.tts.TextToSpeech.*;
import static com.microsoft.cognitiveservices.speech.audio.AudioConfig.speakerLines;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.tts.SynthesisRequest;
import android.speech.tts.Voice;
import app.billing.SubscriptionManager;
import app.galrevio.engine.SettingsStore;
import b.c.a.b.e.d.l2;
import com.microsoft.cognitiveservices.speech.SpeechSynthesisResult;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GalreVioServiceTest {
    /**
     * One callback per test, so its start and done counts add up over successive say() calls.
     */
    RecordingCallback cb = new RecordingCallback();
    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        Env.reset();
        prefs = new SettingsStore(RuntimeEnvironment.getApplication()).prefs();
    }

    /**
     * The purchase must be added before create(). The assertion then shows that purchases are
     * already loaded when create() returns.
     */
    GalreVioService service(boolean paid) throws Exception {
        if (paid) l2.addPurchase(Env.purchase("t1", 0, System.currentTimeMillis(), true, true));
        Intent i = new Intent("android.intent.action.TTS_SERVICE").setPackage("com.garlemex.galrevio");
        String name = RuntimeEnvironment.getApplication().getPackageManager().resolveService(i, 0).serviceInfo.name;
        GalreVioService s = (GalreVioService) Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create().get();
        assertEquals(!paid, SubscriptionManager.getInstance().shouldSubscribe());
        return s;
    }

    /**
     * SynthesisRequest has no public setters for pitch and rate, so they are set by reflection.
     * The values are in system units, where 150 becomes 1.5 (see the pitch test).
     */
    void say(GalreVioService s, String text, int pitch, int rate) {
        SynthesisRequest r = new SynthesisRequest(text, new Bundle());
        ReflectionHelpers.callInstanceMethod(r, "setPitch", from(int.class, pitch));
        ReflectionHelpers.callInstanceMethod(r, "setSpeechRate", from(int.class, rate));
        s.onSynthesizeText(r, cb);
    }

    @Test // paid: spoken then done(); sample line gendered; empty text only done()
    public void paidRequestsAreSpoken() throws Exception {
        GalreVioService s = service(true);
        say(s, "שלום עולם", 0, 0);
        assertEquals(1, cb.starts);
        assertEquals(1, cb.dones);
        // Each line reads "speaker: <voice> <seconds> s: <text>", and the regex requires a
        // duration starting with a nonzero digit.
        assertTrue(speakerLines.get(0), speakerLines.get(0).matches("speaker: he-IL-HilaNeural [1-9][0-9.]* s: שלום עולם"));
        say(s, "This is an example of speech synthesis", 0, 0);
        // The English sample sentence is spoken as a Hebrew sample phrased for the current voice:
        // feminine by default, masculine once MALE is stored.
        assertTrue(speakerLines.get(1).endsWith(" s: ככה אני מדברת עברית"));
        prefs.edit().putString("tts_voice", "MALE").commit();
        // Lowercase "this" gets the same sample, so the sample match ignores case. The voice
        // preference is read on every request.
        say(s, "this is an example of speech synthesis", 0, 0);
        assertTrue(speakerLines.get(2).matches("speaker: he-IL-AvriNeural .* s: ככה אני מדבר עברית"));
        // Empty text gets only done(), making 4 dones and still 3 spoken lines.
        say(s, "", 0, 0);
        assertEquals(4, cb.dones);
        assertEquals(3, speakerLines.size());
        // Every SpeechSynthesisResult created so far has been closed.
        assertTrue(SpeechSynthesisResult.unclosed.isEmpty());
        assertNull(shadowOf(s).getNextStartedActivity());
    }

    @Test // unpaid: prompt spoken, settings opened, then a minute of bare done()
    public void unpaidPromptsOncePerMinute() throws Exception {
        GalreVioService s = service(false);
        say(s, "שלום", 0, 0);
        assertEquals(1, cb.dones);
        // Without a purchase, the subscription prompt is spoken in place of the text.
        assertTrue(speakerLines.get(0).contains(" s: על מנת להשתמש במנוע הטקסט לדיבור בעברית"));
        Intent next = shadowOf(s).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("require_subscription", next.getStringExtra("action"));
        // NEW_TASK is set because the activity is started from a service, not from an activity.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // A second request within the minute gets only done(): no speech and no new activity.
        say(s, "שלום", 0, 0);
        assertEquals(2, cb.dones);
        assertEquals(1, speakerLines.size());
        assertNull(shadowOf(s).getNextStartedActivity());
    }

    @Test // request pitch/rate stored only when another engine is default
    public void requestPitchAndRateStoredOnlyUnderAnotherDefault() throws Exception {
        GalreVioService s = service(true);
        Env.setDefaultEngine("other.engine");
        // 150 and 50 are stored as 1.5 and 0.5 because another package is the system default.
        say(s, "שלום", 150, 50);
        assertEquals(1.5f, prefs.getFloat("tts_pitch", 0), 0);
        assertEquals(0.5f, prefs.getFloat("tts_speed", 0), 0);
        // Once this app is the default, request values of 80 and 200 are not stored, and the
        // earlier values remain.
        Settings.Secure.putString(s.getContentResolver(), Settings.Secure.TTS_DEFAULT_SYNTH, "com.garlemex.galrevio");
        say(s, "שלום", 80, 200);
        assertEquals(1.5f, prefs.getFloat("tts_pitch", 0), 0);
        assertEquals(0.5f, prefs.getFloat("tts_speed", 0), 0);
    }

    @Test // languages, default voice per variant, voices valid and loadable, unknown refused
    public void languageAndVoiceAnswers() throws Exception {
        GalreVioService s = service(false);
        assertArrayEquals(new String[]{"heb", "", ""}, s.onGetLanguage());
        // Language codes are matched without regard to case, and the answer's level follows how
        // much of language, country and variant is given.
        assertEquals(LANG_AVAILABLE, s.onIsLanguageAvailable("HEB", "", ""));
        assertEquals(LANG_COUNTRY_AVAILABLE, s.onLoadLanguage("heb", "ISR", ""));
        assertEquals(LANG_COUNTRY_VAR_AVAILABLE, s.onIsLanguageAvailable("heb", "ISR", "x"));
        assertEquals(LANG_NOT_SUPPORTED, s.onIsLanguageAvailable("eng", "USA", ""));
        assertEquals("heb-ISR-Female", s.onGetDefaultVoiceNameFor("heb", "ISR", "Female"));
        assertEquals("heb-ISR-Male", s.onGetDefaultVoiceNameFor("heb", "ISR", "male"));
        assertNull(s.onGetDefaultVoiceNameFor("eng", "", ""));
        List<Voice> voices = s.onGetVoices();
        assertEquals(2, voices.size());
        for (Voice v : voices) {
            assertEquals(SUCCESS, s.onIsValidVoiceName(v.getName()));
            assertEquals(SUCCESS, s.onLoadVoice(v.getName()));
        }
        // Loading voices stores the choice, and the last loop pass leaves MALE. The default for an
        // empty variant then follows the stored choice.
        assertEquals("MALE", prefs.getString("tts_voice", ""));
        assertEquals("heb-ISR-Male", s.onGetDefaultVoiceNameFor("heb", "ISR", ""));
        // An unknown name is refused and leaves the stored voice unchanged.
        assertEquals(ERROR, s.onIsValidVoiceName("robot"));
        assertEquals(ERROR, s.onLoadVoice("robot"));
        assertEquals("MALE", prefs.getString("tts_voice", ""));
    }
}
