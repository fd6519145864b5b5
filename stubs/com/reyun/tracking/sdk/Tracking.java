// Stand-in for the ReYun TrackingIO SDK (com.reyun.tracking.sdk.Tracking, a proprietary AAR):
// it records each call as "method:arg1,arg2,..." in calls; it sends nothing.
package com.reyun.tracking.sdk;

import android.app.Application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Tracking {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private static void record(String method, Object... args) {
        StringBuilder sb = new StringBuilder(method).append(':');
        for (int i = 0; i < args.length; i++) {
            sb.append(i == 0 ? "" : ",").append(args[i]);
        }
        calls.add(sb.toString());
    }

    public static void setDebugMode(boolean debug) {
        record("setDebugMode", debug);
    }

    /**
     * The Application is ignored and left out of the record, while the TrackingIO SDK needs it to
     * start up; this stub sets nothing up.
     */
    public static void initWithKeyAndChannelId(Application app, String appKey, String channelId) {
        record("initWithKeyAndChannelId", appKey, channelId);
    }

    public static void setRegisterWithAccountID(String accountId) {
        record("setRegisterWithAccountID", accountId);
    }

    public static void setLoginSuccessBusiness(String accountId) {
        record("setLoginSuccessBusiness", accountId);
    }

    public static void setPayment(String orderId, String paymentType, String currency, float amount) {
        record("setPayment", orderId, paymentType, currency, amount);
    }

    public static void setOrder(String orderId, String currency, float amount) {
        record("setOrder", orderId, currency, amount);
    }

    public static void setEvent(String eventName) {
        record("setEvent", eventName);
    }

    public static void exitSdk() {
        record("exitSdk");
    }

    public static void setAppDuration(long millis) {
        record("setAppDuration", millis);
    }

    public static void setAdShow(String ifa, String adNetworkId, String adRequestId) {
        record("setAdShow", ifa, adNetworkId, adRequestId);
    }

    public static void setAdClick(String ifa, String adNetworkId) {
        record("setAdClick", ifa, adNetworkId);
    }
}
