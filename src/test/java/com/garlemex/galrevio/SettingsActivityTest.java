/*
 * Opens SettingsActivity from stored settings and from the default-engine check. It confirms that
 * stored pitch, speed and voice appear in the controls. When another package is the system TTS
 * default, a dialog appears whose positive button opens the system TTS settings.
 */
package com.garlemex.galrevio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.galrevio.engine.SettingsStore;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    @Before
    public void setUp() throws Exception {
        Env.reset();
    }

    @Test
    public void launcherScreenShowsStoredSettings() {
        // Pitch 1.5 shows as progress 75 and speed 0.5 as 25; MALE selects spinner position 1,
        // labelled קול גברי.
        new SettingsStore(RuntimeEnvironment.getApplication()).editor()
                .putFloat("tts_pitch", 1.5f).putFloat("tts_speed", 0.5f).putString("tts_voice", "MALE").commit();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.garlemex.galrevio");
        SettingsActivity activity = Env.open(launch);
        assertEquals(75, activity.pitchBar.getProgress());
        assertEquals(25, activity.speedBar.getProgress());
        assertEquals(1, activity.voiceSpinner.getSelectedItemPosition());
        assertEquals("קול גברי", activity.voiceSpinner.getSelectedItem());
        // This test sets no default engine, and no dialog appears.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void anotherDefaultEngineIsPromptedAndYesOpensTtsSettings() {
        Env.setDefaultEngine("other.engine");
        // An empty intent is enough here, since the prompt depends only on the default-engine
        // setting.
        SettingsActivity activity = Env.open(new Intent());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.not_default_tts_title), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is idled so that work posted by the button click runs before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.android.settings.TTS_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }
}
