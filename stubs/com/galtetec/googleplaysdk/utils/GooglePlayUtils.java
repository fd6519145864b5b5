/*
 * Stand-in for the Google Play billing wrapper (billing is not served here). No purchase is ever
 * paid: a purchase ends in fail, so no purchase is left pending and none can be consumed.
 */
package com.galtetec.googleplaysdk.utils;

import android.app.Activity;

import com.android.billingclient.api.Purchase;
import com.galtetec.googleplaysdk.callback.ConsumptionInterface;
import com.galtetec.googleplaysdk.callback.PlayInterface;
import com.galtetec.googleplaysdk.callback.PurchasesResultInterface;

import java.util.ArrayList;

public class GooglePlayUtils {

    public static final String INAPP = "inapp";

    public static void googlePlay(Activity activity, String productId, String type, PlayInterface callback, String order) {
        // BillingResponseCode.SERVICE_UNAVAILABLE
        callback.fail(2, "Google Play billing is not available: " + productId + " not paid");
    }

    public static void queryPurchasesList(PurchasesResultInterface callback) {
        callback.onBillingSetupFinished(new ArrayList<Purchase>());
    }

    public static void consumption(String purchaseToken, ConsumptionInterface callback) {
        callback.onError("no pending purchase " + purchaseToken);
    }
}
