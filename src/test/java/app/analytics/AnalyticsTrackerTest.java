/*
 * Checks, through the lines Robolectric captures under log tag FA, that AnalyticsTracker's error
 * events append the exception's message, fall back to its cause's message, or add nothing. It also
 * checks that a long event parameter value is cut.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTrackerTest {
    @Test
    public void errorsCarryTheMessageOrItsCauseAndParametersAreCut() {
        AnalyticsTracker tracker = new AnalyticsTracker(RuntimeEnvironment.getApplication());
        tracker.logException("failed", new IllegalStateException("boom"));
        // The outer message is null, so the text comes from the IOException cause.
        tracker.logException("failed", new RuntimeException(null, new IOException("inner")));
        tracker.logException("failed", new RuntimeException());
        tracker.logEventWithParam("event", "p", "x".repeat(150));
        String[] logged = ShadowLog.getLogsForTag("FA").stream().map(l -> l.msg).toArray(String[]::new);
        assertEquals("galrevio_err reason=failed: boom", logged[0]);
        assertEquals("galrevio_err reason=failed: inner", logged[1]);
        assertEquals("galrevio_err reason=failed", logged[2]);
        // A 150-character value comes back as 99 characters, so parameter values are truncated to
        // 99.
        assertEquals("event p=" + "x".repeat(99), logged[3]);
    }
}
