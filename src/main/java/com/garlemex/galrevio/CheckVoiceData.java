/*
 * Answers the platform's voice-data check: it reads the requested languages from the launching
 * intent, sorts those starting with HEB as available or not, and returns a pass or fail code with
 * the key of every VoiceOption before finishing.
 */
package com.garlemex.galrevio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;

import app.tts.settings.VoiceKeyFunction;
import app.galrevio.engine.VoiceOption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class CheckVoiceData extends Activity {

    public static final List<String> defaultVoices = Stream.of("HEB").collect(Collectors.toList());

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = getIntent();
        List<String> requestedLanguages = intent.getStringArrayListExtra(TextToSpeech.Engine.EXTRA_CHECK_VOICE_DATA_FOR);
        // A null extra and blank entries both leave the list empty, which then falls back to
        // defaultVoices.
        List<String> voices = requestedLanguages != null ? requestedLanguages.stream().filter(s -> !TextUtils.isEmpty(s)).collect(Collectors.toList()) : new ArrayList<>();
        if (voices.isEmpty()) {
            voices = defaultVoices;
        }
        List<String> availableVoices = new ArrayList<>();
        List<String> unavailableVoices = new ArrayList<>();
        for (String language : voices) {
            // Matching ignores case; any language that does not start with HEB lands in neither
            // list.
            if (language.toUpperCase().startsWith("HEB")) {
                if (isVoiceAvailable())
                    availableVoices.add(language);
                else
                    unavailableVoices.add(language);
            }
        }

        int resultCode = TextToSpeech.Engine.CHECK_VOICE_DATA_PASS;
        // After the fallback, voices is never empty, so this fails exactly when no requested
        // language starts with HEB, for example a request for only eng.
        if (!voices.isEmpty() && availableVoices.isEmpty()) {
            resultCode = TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL;
        }
        Intent result = new Intent();
        // The reported voices are every VoiceOption key, whatever the lists above hold, and the
        // unavailable list is always sent empty.
        ArrayList<String> voiceKeys = Arrays.stream(VoiceOption.values()).map(VoiceKeyFunction.INSTANCE).collect(Collectors.toCollection(ArrayList::new));
        result.putStringArrayListExtra(TextToSpeech.Engine.EXTRA_AVAILABLE_VOICES, voiceKeys);
        result.putStringArrayListExtra(TextToSpeech.Engine.EXTRA_UNAVAILABLE_VOICES, new ArrayList<>());
        setResult(resultCode, result);
        finish();
    }

    public final boolean isVoiceAvailable() {
        return true;
    }
}
