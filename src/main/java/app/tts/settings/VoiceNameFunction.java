/*
 * Stateless singleton function that maps a VoiceOption to its voiceName; the private constructor
 * leaves INSTANCE as the only object.
 */
package app.tts.settings;

import app.galrevio.engine.VoiceOption;

import java.util.function.Function;

public final class VoiceNameFunction implements Function<VoiceOption, String> {
    public static final VoiceNameFunction INSTANCE = new VoiceNameFunction();

    @Override
    public final String apply(VoiceOption voice) {
        return voice.voiceName;
    }

    private VoiceNameFunction() {}
}
