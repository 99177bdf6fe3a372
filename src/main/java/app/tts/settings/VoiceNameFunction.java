package app.tts.settings;

import app.galrevio.engine.VoiceOption;

import java.util.function.Function;

public final class VoiceNameFunction implements Function {
    public static final VoiceNameFunction INSTANCE = new VoiceNameFunction();

    @Override
    public final Object apply(Object voice) {
        return ((VoiceOption) voice).voiceName;
    }

    private VoiceNameFunction() {}
}
