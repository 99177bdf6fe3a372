// Stand-in for the speech SDK's SpeechSynthesizer: synthesizes with Debian's espeak-ng, accepting
// only the keys listed in the system property speech.keys.
package com.microsoft.cognitiveservices.speech;

import com.microsoft.cognitiveservices.speech.audio.AudioConfig;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class SpeechSynthesizer implements AutoCloseable {
    private final SpeechConfig config;
    private final AudioConfig audio;
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "speech-synthesizer");
        t.setDaemon(true);
        return t;
    });

    public SpeechSynthesizer(SpeechConfig config, AudioConfig audio) {
        this.config = config;
        this.audio = audio;
    }

    public SpeechSynthesisResult SpeakText(String text) {
        return speak(text, false);
    }

    public SpeechSynthesisResult SpeakSsml(String ssml) {
        return speak(ssml, true);
    }

    public Future<SpeechSynthesisResult> SpeakTextAsync(String text) {
        return executor.submit(() -> speak(text, false));
    }

    public Future<SpeechSynthesisResult> SpeakSsmlAsync(String ssml) {
        return executor.submit(() -> speak(ssml, true));
    }

    /**
     * Unlike the SDK, which stops the audio in progress, this does nothing and returns an already
     * completed future.
     */
    public Future<Void> StopSpeakingAsync() {
        return CompletableFuture.completedFuture(null);
    }

    @Override
    public void close() {
        executor.shutdownNow();
    }

    private SpeechSynthesisResult speak(String input, boolean ssml) {
        // The SDK checks the key with the service; here only the speech.keys list decides.
        if (!Arrays.asList(System.getProperty("speech.keys", "").split("\\s*,\\s*")).contains(config.key)) {
            return new SpeechSynthesisResult(ResultReason.Canceled, CancellationErrorCode.AuthenticationFailure,
                    "Authentication failed: the subscription key was refused (not in speech.keys)");
        }
        List<String> cmd = new ArrayList<>(List.of("/usr/bin/espeak-ng", "-v", "he", "--stdin"));
        if (ssml) cmd.add("-m");
        if (audio.wavFile != null) cmd.addAll(List.of("-w", audio.wavFile));
        else cmd.add("--stdout");
        try {
            Process p = new ProcessBuilder(cmd).start();
            try (OutputStream in = p.getOutputStream()) {
                in.write(input.getBytes(StandardCharsets.UTF_8));
            }
            byte[] wav = p.getInputStream().readAllBytes();
            String err = new String(p.getErrorStream().readAllBytes(), StandardCharsets.UTF_8).trim();
            // espeak-ng exits 0 even when it cannot write the -w file, so stderr output also fails.
            if (p.waitFor() != 0 || !err.isEmpty()) {
                return new SpeechSynthesisResult(ResultReason.Canceled, CancellationErrorCode.RuntimeError,
                        err.isEmpty() ? "espeak-ng exited with " + p.exitValue() : err);
            }
            // Where the SDK plays audio, a speaker target here plays nothing: it gets a printed
            // and recorded line with the voice name, the seconds derived from the WAV length and
            // the input.
            if (audio.wavFile == null) {
                int rate = wav.length >= 44 ? ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN).getInt(24) : 22050;
                double seconds = Math.max(0, wav.length - 44) / (rate * 2.0);
                String line = String.format(Locale.ROOT, "speaker: %s %.2f s: %s", config.voiceName, seconds, input);
                System.out.println(line);
                AudioConfig.speakerLines.add(line);
            }
            return new SpeechSynthesisResult(ResultReason.SynthesizingAudioCompleted, null, null);
        } catch (IOException | InterruptedException e) {
            return new SpeechSynthesisResult(ResultReason.Canceled, CancellationErrorCode.RuntimeError, e.toString());
        }
    }
}
