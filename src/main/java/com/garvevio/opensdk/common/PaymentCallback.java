package com.garvevio.opensdk.common;

/**
 * Result of the payment dialog.
 */
public interface PaymentCallback {
    void onComplete(String result);

    void onError(String error);

    void onCancel();
}
