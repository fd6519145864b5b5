package com.garvevio.opensdk.util;

import java.util.UUID;

/**
 * A random device id for devices without ANDROID_ID; AuthStorage keeps the first one it is given.
 */
public class FallbackIdProvider {
    private static String id;

    public static synchronized String getId() {
        if (id == null) {
            id = UUID.randomUUID().toString();
        }
        return id;
    }
}
