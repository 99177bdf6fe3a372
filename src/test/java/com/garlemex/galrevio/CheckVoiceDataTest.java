/*
 * Checks that CheckVoiceData answers the TTS data check. Hebrew in the request, or no language
 * list at all, passes; a list without Hebrew fails; and the same two voice names come back every
 * time.
 */
package com.garlemex.galrevio;

import static android.speech.tts.TextToSpeech.Engine.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CheckVoiceDataTest {
    /**
     * The extra is added only when languages are given, so check() with no arguments tests the
     * absent-list case. Resolving the intent first confirms the manifest routes the action to
     * CheckVoiceData.
     */
    ShadowActivity check(String... langs) {
        Intent i = new Intent(ACTION_CHECK_TTS_DATA).setPackage("com.garlemex.galrevio");
        assertEquals(CheckVoiceData.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(i, 0).activityInfo.name);
        if (langs.length > 0) i.putStringArrayListExtra(EXTRA_CHECK_VOICE_DATA_FOR, new ArrayList<>(Arrays.asList(langs)));
        ShadowActivity a = shadowOf(Robolectric.buildActivity(CheckVoiceData.class, i).create().get());
        assertEquals(Arrays.asList("heb-ISR-Female", "heb-ISR-Male"), a.getResultIntent().getStringArrayListExtra(EXTRA_AVAILABLE_VOICES));
        return a;
    }

    @Test // Hebrew asked (or nothing asked) passes, English alone fails; both voice keys always listed
    public void voiceDataCheck() {
        assertEquals(CHECK_VOICE_DATA_PASS, check("heb", "eng").getResultCode());
        assertEquals(CHECK_VOICE_DATA_FAIL, check("eng").getResultCode());
        assertEquals(CHECK_VOICE_DATA_PASS, check().getResultCode());
    }
}
