/*
 * Answers subscription questions by combining expiry checkers with the shared billing lifecycle,
 * which it looks up from its context on each call rather than storing. The static instance must be
 * assigned elsewhere; until then getInstance hands out a new NoOpSubscriptionState on each call.
 */
package app.billing;

import android.annotation.SuppressLint;
import android.content.Context;

import app.analytics.AnalyticsTracker;

import b.a.a.a.j;

import com.garlemex.galrevio.billing.BillingClientLifecycle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class SubscriptionManager implements SubscriptionState{
    @SuppressLint("StaticFieldLeak")
    public static SubscriptionManager instance;
    public final List<ExpiryChecker> checks;
    public final Context context;

    public SubscriptionManager(Context context) {
        this.context = context;
        checks = new ArrayList<>();
        checks.add(new ExpiryChecker());
    }

    @Override
    public boolean shouldSubscribe() {
        // Continues only when isTrialExpired is false, which happens when every checker returns
        // true from isExpired.
        boolean shouldContinue = !isTrialExpired();
        if(shouldContinue){
            BillingClientLifecycle billingClientLifecycle = getLifecycle();
            if(!billingClientLifecycle.billingClient.c()){
                AnalyticsTracker.getInstance().logError("should subscribe but billing client not ready");
                shouldContinue = false;
            }
        }
        return shouldContinue;
    }

    @Override
    public boolean isTrialExpired() {
        // True unless every checker returns true from isExpired; an empty list makes allMatch
        // true, so this then returns false.
        return !checks.stream().allMatch(ExpiryChecker::isExpired);
    }

    public static SubscriptionState getInstance() {
        if (instance == null) {
            return new NoOpSubscriptionState();
        }
        return instance;
    }

    public BillingClientLifecycle getLifecycle(){
         return BillingClientLifecycle.getInstance(context);
    }

    @Override
    public boolean arePurchasesLoaded() {
        return getLifecycle().purchasesLoaded;
    }

    @Override
    public Optional<j> getActivePurchase(){
        Collection<j> purchases = getLifecycle().purchases.values();
        // Keeps purchases that pass isValidPurchase and returns the one with the largest b(); the
        // result is empty when none pass.
        return purchases
                .stream()
                .filter(BillingClientLifecycle::isValidPurchase)
                .collect(Collectors.toList())
                .stream()
                .max(Comparator.comparingLong(j::b));
    }

}
