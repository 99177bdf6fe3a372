package app.billing;

import b.a.a.a.j;

import java.util.Optional;

/** The state before purchases load: nothing loaded, trial counted as expired, no prompt. */
public class NoOpSubscriptionState implements SubscriptionState {
    @Override
    public boolean shouldSubscribe() {
        // No prompt while nothing is loaded, even though the trial already reads as expired below.
        return false;
    }

    @Override
    public boolean isTrialExpired() {
        return true;
    }

    @Override
    public boolean arePurchasesLoaded() {
        return false;
    }

    @Override
    public Optional<j> getActivePurchase() {
        return Optional.empty();
    }
}
