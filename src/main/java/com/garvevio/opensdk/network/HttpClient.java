/*
 * One shared instance turns each API call into a form post through the NetworkClient held by
 * NetworkSetup. post merges the identity fields of SdkContext's AuthInfo with the call's
 * parameters, drops nulls, signs the result and adds the timestamp. The named methods only choose
 * the path and parameters. NetworkSetup.setClient has to have been called before the first
 * request.
 */
package com.garvevio.opensdk.network;

import com.garvevio.opensdk.AuthInfo;
import com.garvevio.opensdk.common.GarveVioCallback;
import com.garvevio.opensdk.util.OpenSdkUtils;
import com.garvevio.opensdk.util.SdkContext;

import java.util.HashMap;
import java.util.Map;

/**
 * The GarveVio server's API. Each request carries the app id, device id and the user's tokens; the
 * parameters given override them. The parameters sent are signed (OpenSdkUtils.signParams) with a
 * timestamp.
 */
public class HttpClient {
    private static final HttpClient instance = new HttpClient();

    public static HttpClient getInstance() {
        return instance;
    }

    public void post(String path, Map<String, String> params, GarveVioCallback callback) {
        Map<String, String> all = new HashMap<>();
        AuthInfo info = SdkContext.getAuthInfo();
        // Without an AuthInfo the request carries only the given parameters.
        if (info != null) {
            all.put("app_id", info.getAppId());
            all.put("device_id", info.getDeviceId());
            all.put("user_id", info.getUserId());
            all.put("token", info.getToken());
            all.put("access_token", info.getAccessToken());
        }
        // Given parameters replace the same keys, so getUserInfo's token overrides the stored one.
        all.putAll(params);
        // Null values, whether from an unset AuthInfo field or a null argument, are dropped before
        // signing, so they are neither signed nor sent.
        all.values().removeIf(v -> v == null);
        long timeStamp = System.currentTimeMillis();
        // The signature covers a copy of the map without sign and timestamp; the timestamp goes to
        // signParams separately and is added to the sent map afterwards.
        all.put("sign", OpenSdkUtils.signParams(new HashMap<>(all), timeStamp));
        all.put("timestamp", String.valueOf(timeStamp));
        NetworkSetup.getClient().post(SdkContext.getSettings().getServerUrl() + path, all, callback);
    }

    public static Map<String, String> params(String... keyValues) {
        Map<String, String> map = new HashMap<>();
        // Arguments pair up as key and value, and an odd trailing key is dropped:
        // params("a","1","b") gives {a=1}, and params() gives an empty map.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    public void initSdk(GarveVioCallback callback) {
        post("/sdk/init", params("channel", SdkContext.getSettings().getChannelName(),
                "sign_method", SdkContext.getSettings().getSignMethod()), callback);
    }

    public void getUserInfo(String token, GarveVioCallback callback) {
        post("/user/info", params("token", token), callback);
    }

    public void queryReward(String token, GarveVioCallback callback) {
        post("/reward/query", params("token", token), callback);
    }

    public void consume(String orderCode, String productId, GarveVioCallback callback) {
        post("/purchase/consume", params("order_id", orderCode, "product_id", productId), callback);
    }

    public void queryPurchases(String productId, String purchaseDate, GarveVioCallback callback) {
        post("/purchase/query", params("product_id", productId, "purchase_date", purchaseDate), callback);
    }

    public void queryProducts(GarveVioCallback callback) {
        // Sends only the shared identity fields.
        post("/product/query", params(), callback);
    }
}
