/*
 * Stand-in for the AppsFlyer wrapper (the wrapper is not available here): it records each event
 * with its values; purchase validation always fails, as no purchase is ever paid here.
 */
package com.galtetec.appsflyersdk.init;

import android.content.Context;
import android.util.Log;

import com.galtetec.appsflyersdk.callback.PlayCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppsflyerInit {

    private static final AppsflyerInit INSTANCE = new AppsflyerInit();
    private final List<String> events = new ArrayList<>();

    public static AppsflyerInit getInstance() {
        return INSTANCE;
    }

    public void event(Context context, Map<String, Object> values, String eventName) {
        String line = eventName + " " + values;
        synchronized (events) {
            events.add(line);
        }
        Log.i("AppsflyerInit", line);
    }

    public void playValidation(Context context, String publicKey, String signature, String purchaseData,
                               String price, String currency, Map<String, String> extra, PlayCallback callback) {
        event(context, new java.util.HashMap<String, Object>(extra), "af_purchase_validation");
        callback.onValidateInAppFailure("purchase not verified: no paid purchase matches " + signature);
    }

    /** Events logged so far as "name {values}", oldest first. */
    public List<String> events() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }
}
