/*
 * Keeps one billing connection per process and mirrors its answers in two volatile maps that are
 * swapped whole, never edited: purchases keyed by purchase token, and SKU details keyed by SKU.
 * create() must run before any other instance method, because it builds billingClient and then
 * calls connect(). connect() queries details for the single SKU and then purchases, but only when
 * c() returns true right after startConnection. refresh() reconnects when c() is false and
 * otherwise just re-queries purchases. processPurchases() stores a list and acknowledges the
 * entries that need it, and w() stores SKU details.
 */
package com.garlemex.galrevio.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import app.billing.PurchaseQueryListener;

import b.a.a.a.a_2;
import b.a.a.a.f;
import b.a.a.a.h;
import b.a.a.a.i;
import b.a.a.a.j;
import b.a.a.a.n;
import b.a.a.a.p;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** One per process: connects the billing client, loads the subscription's SKU details and purchases. */
public class BillingClientLifecycle implements p {
    public static final String SKU = "tts.hebrew.basic";
    public static BillingClientLifecycle instance;
    public Context app;
    public volatile f billingClient;
    public volatile boolean purchasesLoaded;
    public volatile Map<String, j> purchases = new HashMap<>();
    public volatile Map<String, n> skuDetailsBySku = new HashMap<>();

    public BillingClientLifecycle(Context app) {
        this.app = app;
    }

    /**
     * Synchronized so that two threads cannot build two instances. It keeps the application
     * context rather than the caller's, so an Activity is not held for the life of the process.
     * Env.reset sets instance to null so the next call builds a fresh one.
     */
    public static synchronized BillingClientLifecycle getInstance(Context context) {
        if (instance == null) {
            instance = new BillingClientLifecycle(context.getApplicationContext());
        }
        return instance;
    }

    public void create() {
        billingClient = new f(app);
        connect();
    }

    void connect() {
        billingClient.startConnection();
        if (!billingClient.c()) {
            return;
        }
        billingClient.querySkuDetails(List.of(SKU), "subs", this);
        refreshPurchases();
    }

    public void refresh() {
        if (!billingClient.c()) {
            connect();
        } else {
            refreshPurchases();
        }
    }

    public void refreshPurchases() {
        billingClient.queryPurchases("subs", new PurchaseQueryListener(this));
    }

    public void destroy() {
        billingClient.endConnection();
    }

    /**
     * Builds a new map keyed by purchaseToken, so a repeated token keeps the last entry and a null
     * list yields an empty map. The map is assigned in one step, so readers see either the old set
     * or the new one.
     */
    public void processPurchases(List<j> list) {
        Map<String, j> map = new HashMap<>();
        if (list != null) {
            for (j purchase : list) {
                map.put(purchase.c.optString("purchaseToken"), purchase);
            }
        }
        purchases = map;
        for (j purchase : map.values()) {
            // Missing fields default to state 1 and acknowledged true. Only a purchase that says
            // acknowledged false and has a state other than 4 is acknowledged: Env.purchase("t",
            // 0, now, false, true) is, and a state-4 purchase is not.
            if (purchase.c.optInt("purchaseState", 1) != 4 && !purchase.c.optBoolean("acknowledged", true)) {
                a_2 params = new a_2();
                params.a = purchase.c.optString("purchaseToken");
                billingClient.acknowledgePurchase(params, result -> Log.d("BillingLifecycle", "acknowledgePurchase: " + result));
            }
        }
    }

    @Override
    public void w(i result, List<n> skuDetails) {
        // A nonzero result.a or a null list is logged, and the previous skuDetailsBySku stays in
        // place.
        if (result.a != 0 || skuDetails == null) {
            Log.w("BillingLifecycle", "querySkuDetails: " + result);
            return;
        }
        Map<String, n> map = new HashMap<>();
        for (n details : skuDetails) {
            map.put(details.a(), details);
        }
        skuDetailsBySku = map;
    }

    /**
     * Only purchases whose productId equals SKU count; a purchase for any other product is
     * rejected.
     */
    public static boolean isValidPurchase(j purchase) {
        return SKU.equals(purchase.c.optString("productId"));
    }

    public i launchBillingFlow(Activity activity, h params) {
        return billingClient.launchBillingFlow(activity, params);
    }
}
