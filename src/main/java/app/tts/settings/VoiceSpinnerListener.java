/*
 * Applies a voice chosen in the settings spinner, logging and saving it only when it differs from
 * the stored voice.
 */
package app.tts.settings;

import android.view.View;
import android.widget.AdapterView;

import app.analytics.AnalyticsTracker;
import app.galrevio.engine.VoiceOption;

import com.garlemex.galrevio.SettingsActivity;

import java.util.Arrays;

public class VoiceSpinnerListener implements AdapterView.OnItemSelectedListener {

    public final SettingsActivity settingsActivity;

    public VoiceSpinnerListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        VoiceOption currentlySelected = settingsActivity.tts.loadVoice();
        // Matches by the row id, not the position, taking the first VoiceOption that matchesIndex
        // accepts and falling back to FEMALE.
        VoiceOption userSelected = Arrays.stream(VoiceOption.values())
                .filter(v -> VoiceOption.matchesIndex(id, v))
                .findFirst()
                .orElse(VoiceOption.FEMALE);
        // Skips picking the already stored voice again, such as in the callback a spinner sends
        // for its initial selection; a new pick logs an event such as set_voice_female.
        if (!currentlySelected.equals(userSelected)) {
            AnalyticsTracker.getInstance().logEvent("set_voice_" + userSelected.name().toLowerCase());
            settingsActivity.tts.setVoice(userSelected);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
