/* Stand-in for the Google Play billing wrapper's pending-purchases callback (the wrapper is not available here). */
package com.galtetec.googleplaysdk.callback;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface PurchasesResultInterface {
    void onBillingSetupFinished(List<Purchase> purchasesList);

    void onError(String data);
}
