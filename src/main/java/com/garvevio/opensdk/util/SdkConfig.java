package com.garvevio.opensdk.util;

public class SdkConfig {
    /** Package of the GarveVio helper app that can log the user in. */
    public static String packageId = "com.garvevio.helper";

    private static String appId;

    public static void setAppId(String id) {
        appId = id;
    }

    public static String getPublicKeyError() {
        return "PUBLIC_KEY not defined. You must provide PUBLIC_KEY in AndroidManifest.xml.\n" +
                "<meta-data\n" +
                "    android:name=\"com.garvevio.PUBLIC_KEY\"\n" +
                "    android:value=\"<Your Public Key>\" />";
    }
}
