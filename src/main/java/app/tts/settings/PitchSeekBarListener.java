/*
 * Saves the pitch seek bar's position as a float rate under "tts_pitch" on every progress change,
 * whether or not the user made it. SettingsActivity.progressToRate does the conversion, and the
 * write goes through the TTS settings editor.
 */
package app.tts.settings;

import android.content.SharedPreferences;
import android.widget.SeekBar;

import com.garlemex.galrevio.SettingsActivity;

public class PitchSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    public final SettingsActivity settingsActivity;

    public PitchSeekBarListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        float pitchRateFromSeekBar = SettingsActivity.progressToRate(settingsActivity, progress);
        SharedPreferences.Editor editor = settingsActivity.tts.settings.editor();
        editor.putFloat("tts_pitch", pitchRateFromSeekBar);
        // apply writes to storage asynchronously, so repeated progress changes during a drag don't
        // block the calling thread.
        editor.apply();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
