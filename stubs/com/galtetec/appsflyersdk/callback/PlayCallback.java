/* Stand-in for the AppsFlyer wrapper's purchase-validation callback (the wrapper is not available here). */
package com.galtetec.appsflyersdk.callback;

public interface PlayCallback {
    void onValidateInApp();

    void onValidateInAppFailure(String data);
}
