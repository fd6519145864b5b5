package com.garvevio.opensdk.common;

/**
 * Result of an SDK call, delivered on the main thread. onError receives ResponseThrowable#toString().
 */
public interface GarveVioCallback {
    void onSuccess(String result);

    void onError(String error);
}
