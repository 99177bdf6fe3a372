/*
 * Robolectric tests of the subscription button, the speak limit for unpaid users and purchase
 * acknowledgement. Purchases are held in the l2 store list, and the billing client's launched
 * flows in f.launchedFlows. Each test changes the store, calls BillingClientLifecycle.refresh and
 * idles the main looper, since the button redraws only after that queued work runs. Both lists are
 * static, so counts such as launchedFlows.size() add up within a test.
 */
package com.garlemex.galrevio;

import static com.garlemex.galrevio.Env.purchase;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.garlemex.galrevio.billing.BillingClientLifecycle;
import com.microsoft.cognitiveservices.speech.audio.AudioConfig;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.galrevio.engine.SettingsStore;
import b.a.a.a.f;
import b.a.a.a.n;
import b.c.a.b.e.d.l2;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {
    static final long NOW = System.currentTimeMillis();
    /**
     * The two purchases share state 0 and time and differ only in the last argument, which the
     * button tests read as renewing or cancelled.
     */
    static final String RENEWING = purchase("r", 0, NOW, true, true), CANCELLED = purchase("c", 0, NOW, true, false);
    SettingsActivity a;
    BillingClientLifecycle b;

    @Before
    public void setUp() throws Exception {
        Env.reset();
        a = Env.open(new Intent());
        b = BillingClientLifecycle.getInstance(a);
    }

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /**
     * Replaces the store's purchases with this one and refreshes; the idle lets the queued redraw
     * reach the button.
     */
    void storeHolds(String json) {
        l2.clear();
        l2.addPurchase(json);
        b.refresh();
        idle();
    }

    void shows(int text, int drawable) {
        Button s = a.subscriptionButton;
        assertEquals(a.getString(text), s.getText().toString());
        // Compares the resource the background was created from, so each colour state is checked
        // by drawable id.
        assertEquals(drawable, shadowOf(s.getBackground()).getCreatedFromResId());
    }

    @Test // fetching until purchases load, then the broadcast redraws subscribe / cancel / cancelled
    public void buttonFollowsPurchasesThroughBroadcast() {
        shows(R.string.subscribe, R.drawable.button_curved_corners_green);
        b.purchasesLoaded = false;
        a.updateSubscriptionButton();
        shows(R.string.fetching_subscription_status, R.drawable.button_curved_corners);
        l2.addPurchase(RENEWING);
        b.refresh();
        // Still fetching right after refresh: the new state shows only once the main looper runs
        // its queued work.
        shows(R.string.fetching_subscription_status, R.drawable.button_curved_corners);
        idle();
        shows(R.string.cancel_subscription, R.drawable.button_curved_corners_red);
        storeHolds(CANCELLED);
        shows(R.string.subscription_cancelled, R.drawable.button_curved_corners_orange);
    }

    @Test // subscribe and cancelled start the purchase of tts.hebrew.basic, cancel opens the store's page
    public void clickBuysOrOpensStoreSubscriptions() {
        a.subscriptionButton.performClick();
        // The first launched flow's first entry carries the SKU; the list is static, so the size 2
        // check below counts the first and third clicks.
        assertEquals("tts.hebrew.basic", ((n) f.launchedFlows.get(0).f.get(0)).a());
        storeHolds(RENEWING);
        a.subscriptionButton.performClick();
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/account/subscriptions?sku=tts.hebrew.basic&package=com.garlemex.galrevio",
                store.getDataString());
        storeHolds(CANCELLED);
        a.subscriptionButton.performClick();
        assertEquals(2, f.launchedFlows.size());
        // A cancelled subscription buys again rather than opening the store page.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test // unpaid, a stored count of 100 still speaks; past 100 the prompt is spoken, then the dialog; paid speaks
    public void unpaidSpeakLimitPromptsThenShowsSubscribeDialog() throws Exception {
        SettingsStore store = new SettingsStore(a);
        // The counter starts at 100: this click still speaks and raises it to 101, and the next
        // one, past 100, is blocked.
        store.editor().putInt("speak_button_clicks_counter", 100).commit();
        a.textInput.setText("שלום עולם");
        a.speakButton.performClick();
        Env.waitUntil(() -> spoken("שלום עולם") == 1);
        assertEquals(101, store.prefs().getInt("speak_button_clicks_counter", 0));
        a.speakButton.performClick();
        Env.waitUntil(() -> { idle(); return ShadowAlertDialog.getLatestAlertDialog() != null; });
        assertEquals(1, spoken("עליכם להירשם במסך הבא לשבוע חינם"));
        assertEquals(1, spoken("שלום עולם"));
        assertEquals(a.getString(R.string.request_to_subscribe_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The blocked click spoke the subscribe prompt but neither spoke the text nor raised the
        // counter.
        assertEquals(101, store.prefs().getInt("speak_button_clicks_counter", 0));
        storeHolds(RENEWING);
        a.speakButton.performClick();
        Env.waitUntil(() -> spoken("שלום עולם") == 2);
    }

    static long spoken(String text) {
        // Holds the list's lock while streaming, since the synthesizer thread may add lines during
        // the count.
        synchronized (AudioConfig.speakerLines) {
            return AudioConfig.speakerLines.stream().filter(l -> l.contains(text)).count();
        }
    }

    @Test // action=require_subscription opens the subscribe dialog with the screen
    public void requireSubscriptionActionOpensDialogAtOnce() {
        Env.open(new Intent().putExtra("action", "require_subscription"));
        assertEquals(a.getString(R.string.request_to_subscribe_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test // a new purchase is acknowledged in the store through f0 (also after a reconnect); a pending one is not
    public void newPurchasesAreAcknowledgedInStore() throws Exception {
        l2.addPurchase(purchase("p", 4, NOW, false, true));
        l2.addPurchase(purchase("n", 0, NOW, false, true));
        // Destroy followed by refresh reconnects the client, so acknowledgement is checked after a
        // reconnect.
        b.destroy();
        b.refresh();
        // Indices follow addPurchase order: 0 is the state-4 pending purchase, and 1 is the
        // ordinary one.
        assertFalse(acknowledged(0));
        assertTrue(acknowledged(1));
    }

    static boolean acknowledged(int i) throws Exception {
        // A fresh l2 shares the static purchase list, so it shows the acknowledged flag that the
        // store wrote back.
        return new JSONObject(new l2().purchases().get(i)).getBoolean("acknowledged");
    }
}
