package app.tts.settings;

import app.galrevio.engine.VoiceOption;

import java.util.function.Function;

public final class VoiceKeyFunction implements Function {
    public static final VoiceKeyFunction INSTANCE = new VoiceKeyFunction();

    @Override
    public final Object apply(Object voice) {
        return ((VoiceOption) voice).apiName;
    }

    private VoiceKeyFunction() {}
}
