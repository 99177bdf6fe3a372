/*
 * Counts start and done calls, and its hasStarted and hasFinished come from those counts. It
 * discards audio, ignores errors, returns 0 from each int method, and offers an 8192-byte buffer.
 */
package com.garlemex.galrevio;

import android.speech.tts.SynthesisCallback;

/** A system-side SynthesisCallback that counts what the engine tells it. */
public class RecordingCallback implements SynthesisCallback {
    public int starts;
    public int dones;

    @Override public int getMaxBufferSize() { return 8192; }
    @Override public int start(int sampleRateInHz, int audioFormat, int channelCount) { starts++; return 0; }
    @Override public int audioAvailable(byte[] buffer, int offset, int length) { return 0; }
    @Override public int done() { dones++; return 0; }
    @Override public void error() {}
    @Override public void error(int errorCode) {}
    @Override public boolean hasStarted() { return starts > 0; }
    @Override public boolean hasFinished() { return dones > 0; }
}
