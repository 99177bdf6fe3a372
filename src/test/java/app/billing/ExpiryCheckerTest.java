/*
 * Drives ExpiryChecker through a real BillingClientLifecycle filled from purchases placed in l2,
 * covering acknowledged, pending, missing and foreign-product cases.
 */
package app.billing;

import static com.garlemex.galrevio.Env.purchase;
import static org.junit.Assert.*;

import com.garlemex.galrevio.Env;
import com.garlemex.galrevio.billing.BillingClientLifecycle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import b.c.a.b.e.d.l2;

@RunWith(RobolectricTestRunner.class)
public class ExpiryCheckerTest {
    /**
     * NOW is fixed once, so every purchase age is measured from the same instant.
     */
    static final long DAY = TimeUnit.DAYS.toMillis(1), NOW = System.currentTimeMillis();

    @Before
    public void setUp() throws Exception {
        Env.reset();
        SubscriptionManager.instance = new SubscriptionManager(RuntimeEnvironment.getApplication());
    }

    /**
     * Clears l2 and adds the given JSON purchases. It then calls create() on the singleton, which
     * makes a new billingClient and reconnects, so every call reloads purchases before asking.
     */
    static boolean expiredWith(String... purchases) {
        l2.clear();
        for (String p : purchases) l2.addPurchase(p);
        BillingClientLifecycle.getInstance(RuntimeEnvironment.getApplication()).create();
        return new ExpiryChecker().isExpired();
    }

    @Test // not loaded is not expired; acknowledged holds; pending holds a week; none or another product is expired
    public void expiryFollowsPurchaseStateAndAge() {
        // Nothing has been created yet, so purchases are not loaded.
        assertFalse(new ExpiryChecker().isExpired());
        assertFalse(expiredWith(purchase("a", 0, NOW - 30 * DAY, true, true)));
        assertFalse(expiredWith(purchase("p", 4, NOW - 6 * DAY, false, true)));
        // A pending purchase (state 4) that is 6 days old holds, but one that is 8 days old does
        // not, so the cut-off falls between them.
        assertTrue(expiredWith(purchase("p", 4, NOW - 8 * DAY, false, true)));
        assertTrue(expiredWith());
        assertTrue(expiredWith(purchase("o", 0, NOW, true, true).replace("tts.hebrew.basic", "other")));
    }
}
