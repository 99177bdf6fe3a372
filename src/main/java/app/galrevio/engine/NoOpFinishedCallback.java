package app.galrevio.engine;

/**
 * Shared callback that ignores completion: for every chunk of a split text except the last, and
 * for the settings screen's own speech.
 */
public final class NoOpFinishedCallback implements UtteranceCallback {
    public static final NoOpFinishedCallback INSTANCE = new NoOpFinishedCallback();

    private NoOpFinishedCallback() {}

    @Override
    public final void onFinished() {}
}
