/*
 * Lists the two selectable Hebrew voices, each with an index, a device-facing name, the service
 * voice name that createSpeechConfig and buildSsml send, a sample rate and a platform Voice built
 * from the device name. The manager stores and restores constants by name(), while fromName
 * matches the device name instead.
 */
package app.galrevio.engine;

import android.speech.tts.Voice;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

public enum VoiceOption {
    FEMALE(0, "heb-ISR-Female", "he-IL-HilaNeural", 24000, createVoice("heb-ISR-Female")),
    MALE(1, "heb-ISR-Male", "he-IL-AvriNeural", 24000, createVoice("heb-ISR-Male"));

    public static Voice createVoice(String deviceName) {
        // Every voice is Hebrew, is marked as needing a network connection, and declares no
        // features.
        return new Voice(deviceName,
                Locale.forLanguageTag("he"),
                Voice.QUALITY_VERY_HIGH,
                Voice.LATENCY_VERY_LOW,
                true,
                Collections.emptySet());
    }

    public final int index;
    public final String apiName;
    public final String voiceName;
    public final int sampleRate;
    public final Voice voice;

    VoiceOption(int index, String apiName, String voiceName, int sampleRate, Voice voice) {
        this.index = index;
        this.apiName = apiName;
        this.voiceName = voiceName;
        this.sampleRate = sampleRate;
        this.voice = voice;
    }

    public static VoiceOption fromName(String name) {
        if (name == null) return null;
        return Arrays.stream(values())
                .filter((voice) -> {
                    return matchesName(name, voice);
                }).findFirst().orElseGet(() -> {
                    // When no device name matches exactly, "female" is tested first because any
                    // name containing it also contains "male"; names with neither, like a null
                    // name, give null.
                    String lower = name.toLowerCase();
                    if (lower.contains("female")) {
                        return FEMALE;
                    }

                    return lower.contains("male") ? MALE : null;
                });
    }

    public static boolean matchesName(String name, VoiceOption voice) {
        return voice.apiName.equalsIgnoreCase(name);

    }

    public static boolean matchesIndex(long index, VoiceOption voice) {
        return voice.index == index;
    }

}
