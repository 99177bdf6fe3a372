package app.galrevio.engine;

/**
 * Second do-nothing callback with the same shape as NoOpFinishedCallback.
 */
public final class NoOpFinishedCallbackAlt implements UtteranceCallback {
    public static final NoOpFinishedCallbackAlt INSTANCE = new NoOpFinishedCallbackAlt();

    private NoOpFinishedCallbackAlt() {}

    @Override
    public final void onFinished() {}
}
