package app.billing;

import b.a.a.a.j;

import java.util.Optional;
import java.util.concurrent.TimeUnit;

public class ExpiryChecker {
    
    /**
     * While purchases are still loading this returns false, so nothing counts as expired before
     * billing state is known. With no active purchase it returns true.
     */
    public boolean isExpired(){
        final int ONE_WEEK = 7;

        SubscriptionState instance = SubscriptionManager.getInstance();
        boolean expired = true;

        if(!instance.arePurchasesLoaded()){
            return false;
        }

        Optional<j> optional  = instance.getActivePurchase();
        boolean activePurchaseExist = optional.isPresent();
        if(activePurchaseExist){
            j purchase = optional.get();
            // a raw state of 4 counts as 2, any other state as 1
            int purchaseState = purchase.c.optInt("purchaseState",1) != 4 ? 1 : 2;
            long purchaseTimeMillis = purchase.b();
            // A purchase without an "acknowledged" field counts as acknowledged.
            boolean acknowledged = purchase.c.optBoolean("acknowledged", true);

            long currentTimeMillis = System.currentTimeMillis();
            long purchaseTimeDiff = currentTimeMillis - purchaseTimeMillis;
            // Inclusive of exactly seven days. A purchase 6 days old gives true; one 8 days old
            // gives false.
            boolean oneWeekAgo = purchaseTimeDiff <= TimeUnit.DAYS.toMillis(ONE_WEEK);
            if (purchaseState == 1 && acknowledged) {
                // paid and acknowledged purchases are not expired
                expired = false;
            }
            else if(purchaseState != 0 && oneWeekAgo){
                // purchases made within the last week are not expired yet
                expired = false;
            }
        }

        return expired;
    }

}
