/*
 * Tests the remote-key path end to end. RemoteKeyFetcher copies values from the Env backend into
 * RemoteKeyCache, and a cache miss answers the default. The force_paid and use_paid_enabled flags,
 * combined with billing state, decide whether PaidTierSelector requires the paid tier. A
 * HebrewSpeechEngine whose free key is refused retries once on the paid key.
 */
package app.remotekey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.speech.tts.UtteranceProgressListener;

import com.garlemex.galrevio.Env;
import com.garlemex.galrevio.billing.BillingClientLifecycle;
import com.microsoft.cognitiveservices.speech.audio.AudioConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.atomic.AtomicInteger;

import app.analytics.AnalyticsTracker;
import app.billing.SubscriptionManager;
import app.galrevio.engine.HebrewSpeechEngine;
import app.galrevio.engine.PaidTierSelector;
import app.galrevio.engine.Tier;
import app.galrevio.engine.VoiceOption;
import b.c.a.b.e.d.l2;

@RunWith(RobolectricTestRunner.class)
public class RemoteKeyTest {
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Env.reset();
    }

    /**
     * Empties the cache so that the next getRemoteKey call is a miss.
     */
    static void forget() {
        RemoteKeyCache.cache.invalidateAll();
    }

    /**
     * Writes both tier flags into the backend values and runs the fetcher in the calling thread,
     * so the cache holds them before the next assertion.
     */
    static void remote(String force, String usePaid) {
        Env.remoteValues.put("azure_tts_hebrew_force_paid", force);
        Env.remoteValues.put("azure_tts_hebrew_use_paid_enabled", usePaid);
        new RemoteKeyFetcher().run();
    }

    @Test
    public void fetchFillsEveryKeyAndIsPreferredToTheDefault() {
        for (AzureKey key : AzureKey.values()) {
            Env.remoteValues.put(key.remoteKeyName, "fetched " + key.name());
        }
        new RemoteKeyFetcher().run();
        for (AzureKey key : AzureKey.values()) {
            assertEquals("fetched " + key.name(), RemoteKeyCache.getRemoteKey(key, "built-in"));
        }
    }

    @Test
    public void aMissAnswersTheDefaultThenFetchesAndNotFoundLeavesTheDefault() throws Exception {
        Env.remoteValues.remove("azure_tts_hebrew_paid_key");
        Env.remoteValues.put("azure_tts_hebrew_location", "remote");
        // The paid key is also gone from the cache now, and the backend no longer has it.
        forget();
        // A miss answers the default at once, and the fetch it starts fills the cache later, which
        // waitUntil polls for.
        assertEquals("built-in", RemoteKeyCache.getRemoteKey(AzureKey.AZURE_TTS_HEBREW_LOCATION, "built-in"));
        Env.waitUntil(() -> "remote".equals(RemoteKeyCache.getRemoteKey(AzureKey.AZURE_TTS_HEBREW_LOCATION, "x")));

        RemoteKeyFetcher.fetchKey(AzureKey.AZURE_TTS_HEBREW_PAID_KEY);
        // A key the backend lacks leaves the cache empty, so the default still wins.
        assertEquals("built-in", RemoteKeyCache.getRemoteKey(AzureKey.AZURE_TTS_HEBREW_PAID_KEY, "built-in"));
    }

    @Test
    public void paidTierRules() throws Exception {
        // create() loads purchases, and SubscriptionManager is rebuilt because Env.reset set it to
        // null.
        BillingClientLifecycle.getInstance(app).create();
        SubscriptionManager.instance = new SubscriptionManager(app);
        PaidTierSelector selector = new PaidTierSelector();
        remote("false", "false");
        assertFalse(selector.isPaidRequired(Tier.FREE));
        // The uppercase "TRUE" is accepted, and forcing paid affects only a request for the FREE
        // tier.
        remote("TRUE", "false");
        assertTrue(selector.isPaidRequired(Tier.FREE));
        assertFalse(selector.isPaidRequired(Tier.PAID));
        remote("false", "true");
        assertFalse(selector.isPaidRequired(Tier.FREE)); // loaded, no purchase: still in the trial
        // Adds an acknowledged, active purchase and reloads, so the subscriber with use_paid
        // enabled now needs the paid tier.
        l2.addPurchase(Env.purchase("t1", 0, System.currentTimeMillis(), true, true));
        BillingClientLifecycle.getInstance(app).refreshPurchases();
        assertTrue(selector.isPaidRequired(Tier.FREE));
    }

    @Test
    public void refusedFreeKeyIsRetriedOnceOnThePaidKey() throws Exception {
        // Sets a tracker so that the switch event reaches log tag FA.
        AnalyticsTracker.instance = new AnalyticsTracker(app);
        remote("true", "false");
        // Only paid-key is accepted by synthesis here, and one spoken line shows the paid tier
        // succeeded.
        System.setProperty("speech.keys", "paid-key");
        speakOnce();
        assertEquals(1, AudioConfig.speakerLines.size());

        // With no key accepted, nothing is played and the switch is logged exactly once, so the
        // paid retry happens once rather than repeating.
        System.setProperty("speech.keys", "none");
        AudioConfig.speakerLines.clear();
        ShadowLog.clear();
        speakOnce();
        assertEquals(0, AudioConfig.speakerLines.size());
        assertEquals(1, ShadowLog.getLogsForTag("FA").stream().filter(l -> l.msg.equals("switched_to_paid_synthesizer")).count());
    }

    /**
     * Speaks one utterance and waits until the engine stops and onDone has fired. The engine must
     * have ended on the PAID tier, and a 200 ms pause catches any late second onDone.
     */
    static void speakOnce() throws Exception {
        AtomicInteger done = new AtomicInteger();
        HebrewSpeechEngine engine = new HebrewSpeechEngine(VoiceOption.FEMALE);
        engine.pitch = engine.speed = 1f;
        engine.listener = new UtteranceProgressListener() {
            @Override public void onStart(String id) {}
            @Override public void onDone(String id) { done.incrementAndGet(); }
            @Override public void onError(String id) {}
        };
        engine.enqueue("שלום לכולם", "u1");
        Env.waitUntil(() -> !engine.speaking && done.get() > 0);
        assertEquals(Tier.PAID, engine.tier);
        Thread.sleep(200);
        assertEquals(1, done.get());
    }
}
