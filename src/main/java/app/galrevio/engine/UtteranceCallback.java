/*
 * Completion hook for one spoken request, run once by the callback router.
 */
package app.galrevio.engine;

public interface UtteranceCallback {
    void onFinished();
}
