// Stand-in for the speech SDK's SpeechConfig: holds the subscription key, region and voice name.
package com.microsoft.cognitiveservices.speech;

public class SpeechConfig {
    final String key;
    final String region;
    String voiceName;

    private SpeechConfig(String key, String region) {
        this.key = key;
        this.region = region;
    }

    public static SpeechConfig fromSubscription(String key, String region) {
        if (key == null || key.isEmpty()) throw new IllegalArgumentException("subscription key is null or empty");
        if (region == null || region.isEmpty()) throw new IllegalArgumentException("region is null or empty");
        return new SpeechConfig(key, region);
    }

    /**
     * Unlike the SDK, this picks no voice; the name only appears in the stub's speaker lines.
     */
    public void setSpeechSynthesisVoiceName(String voiceName) {
        this.voiceName = voiceName;
    }
}
