/*
 * Stand-in for Google Play Billing's Purchase (the library is not served here): a purchase as the
 * store reports it, its JSON and signature; the obfuscated account id carries the game's order.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

    private final String originalJson;
    private final String signature;

    public Purchase(String originalJson, String signature) {
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getPurchaseToken() {
        return field("purchaseToken");
    }

    public AccountIdentifiers getAccountIdentifiers() {
        String id = field("obfuscatedAccountId");
        return id == null ? null : new AccountIdentifiers(id);
    }

    private String field(String key) {
        try {
            JSONObject json = new JSONObject(originalJson);
            return json.has(key) ? json.getString(key) : null;
        } catch (JSONException e) {
            return null;
        }
    }

    public static class AccountIdentifiers {
        private final String obfuscatedAccountId;

        AccountIdentifiers(String obfuscatedAccountId) {
            this.obfuscatedAccountId = obfuscatedAccountId;
        }

        public String getObfuscatedAccountId() {
            return obfuscatedAccountId;
        }
    }
}
