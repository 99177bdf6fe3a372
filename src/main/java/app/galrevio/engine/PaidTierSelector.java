package app.galrevio.engine;

import app.billing.SubscriptionManager;
import app.billing.SubscriptionState;
import app.remotekey.AzureKey;
import app.remotekey.RemoteKeyCache;

/**
 * Decides whether the free tier must move to the paid key.
 */
public class PaidTierSelector {

    // On the free tier, the paid key is used when purchases are loaded, the trial has expired
    // and paid use is enabled remotely, or when paid use is forced remotely
    public boolean isPaidRequired(Tier current) {
        // Once the tier is PAID this always returns false, so the switch happens at most once.
        if (current.equals(Tier.FREE)) {
            SubscriptionState subSate = SubscriptionManager.getInstance();
            return subSate.arePurchasesLoaded() && subSate.isTrialExpired() && parseBoolean(RemoteKeyCache.getRemoteKey(AzureKey.AZURE_TTS_HEBREW_USE_PAID_ENABLED, "false")) ||
                    parseBoolean(RemoteKeyCache.getRemoteKey(AzureKey.AZURE_TTS_HEBREW_FORCE_PAID, "false"));
        }

        return false;
    }

    /**
     * Accepts only "true" in any case; null and any other value count as false.
     */
    public final boolean parseBoolean(String value) {
        return value != null && value.toLowerCase().equals("true");
    }
}
