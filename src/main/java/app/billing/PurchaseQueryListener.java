/*
 * Handles a purchase query result: it marks purchases as loaded, hands the list to the billing
 * lifecycle, and broadcasts a fixed-action intent through the lifecycle's app.
 */
package app.billing;

import android.content.Intent;
import android.util.Log;

import b.a.a.a.i;
import b.a.a.a.j;
import b.a.a.a.k;

import com.garlemex.galrevio.billing.BillingClientLifecycle;

import java.util.List;

public class PurchaseQueryListener implements k {

    public final BillingClientLifecycle billingLifecycle;

    public PurchaseQueryListener(BillingClientLifecycle billingLifecycle) {
        this.billingLifecycle = billingLifecycle;
    }

    @Override
    public void a(i result, List<j> purchasesList) {
        // Set before either branch, so arePurchasesLoaded reports true even after a failed query.
        billingLifecycle.purchasesLoaded = true;
        int responseCode = result.a;
        if (responseCode == 0){
            billingLifecycle.processPurchases(purchasesList);
        }else {
            Log.i("BillingLifecycle", "queryPurchases returned non ok response code: " + responseCode);
            // Any response code other than 0 passes null instead of the list.
            this.billingLifecycle.processPurchases(null);
        }
        Intent broadCast = new Intent("com.garlemex.galrevio.changesubscriptionbutton");
        billingLifecycle.app.sendBroadcast(broadCast);
    }


}
