/*
 * Subscription queries returned by SubscriptionManager.getInstance, either from the manager itself
 * or from a no-op fallback.
 */
package app.billing;

import b.a.a.a.j;

import java.util.Optional;

public interface SubscriptionState {

    boolean shouldSubscribe();

    boolean isTrialExpired();

    boolean arePurchasesLoaded();

    Optional<j> getActivePurchase();

}
