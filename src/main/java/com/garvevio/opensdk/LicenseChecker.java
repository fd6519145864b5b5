/*
 * Sends the app's package name to /license/check and hands the server's answer straight to the
 * callback.
 */
package com.garvevio.opensdk;

import android.content.Context;

import com.garvevio.opensdk.common.GarveVioCallback;
import com.garvevio.opensdk.network.HttpClient;

/** Asks the server whether this app's user holds a licence. */
public class LicenseChecker {
    /**
     * Only its package name is read.
     */
    private final Context context;

    public LicenseChecker(Context appContext) {
        context = appContext;
    }

    public void check(GarveVioCallback callback) {
        HttpClient.getInstance().post("/license/check",
                HttpClient.params("package", context.getPackageName()), callback);
    }
}
