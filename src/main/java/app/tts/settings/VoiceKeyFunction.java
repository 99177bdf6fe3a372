/*
 * Stateless singleton function that maps a VoiceOption to its apiName; the private constructor
 * leaves INSTANCE as the only object.
 */
package app.tts.settings;

import app.galrevio.engine.VoiceOption;

import java.util.function.Function;

public final class VoiceKeyFunction implements Function<VoiceOption, String> {
    public static final VoiceKeyFunction INSTANCE = new VoiceKeyFunction();

    @Override
    public final String apply(VoiceOption voice) {
        return voice.apiName;
    }

    private VoiceKeyFunction() {}
}
