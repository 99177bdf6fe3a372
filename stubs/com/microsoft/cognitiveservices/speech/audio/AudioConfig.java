// Stand-in for the speech SDK's AudioConfig: a WAV file target, or the default speaker, whose
// utterances are recorded in speakerLines.
package com.microsoft.cognitiveservices.speech.audio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AudioConfig {
    public static final List<String> speakerLines = Collections.synchronizedList(new ArrayList<>());
    // WAV file to write, or null for the default speaker.
    public final String wavFile;

    private AudioConfig(String wavFile) {
        this.wavFile = wavFile;
    }

    public static AudioConfig fromDefaultSpeakerOutput() {
        return new AudioConfig(null);
    }

    public static AudioConfig fromWavFileOutput(String path) {
        return new AudioConfig(path);
    }
}
