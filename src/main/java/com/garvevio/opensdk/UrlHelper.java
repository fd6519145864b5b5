/*
 * Builds the payment page URL from the server URL in SdkContext, and maps a URL the page loads to
 * one of four callback types.
 */
package com.garvevio.opensdk;

import android.net.Uri;
import android.text.TextUtils;

import com.garvevio.opensdk.util.SdkContext;

/** URLs of the payment page and the callback URLs it ends on. */
public class UrlHelper {
    public static final String CALLBACK_CANCELED = "callback_type_payment_canceled";
    public static final String CALLBACK_SUCCESS = "callback_type_payment_success";
    public static final String CALLBACK_GOOGLE = "callback_type_payment_google";
    public static final String CALLBACK_DEFAULT = "callback_type_default";

    public static String getCallbackType(Uri uri) {
        String path = uri == null ? null : uri.getPath();
        // Only the ending of the path counts, so /api/payment/callback/success gives
        // CALLBACK_SUCCESS; a null URI, a null path or any other path gives CALLBACK_DEFAULT.
        if (path != null) {
            if (path.endsWith("/payment/callback/canceled")) {
                return CALLBACK_CANCELED;
            }
            if (path.endsWith("/payment/callback/success")) {
                return CALLBACK_SUCCESS;
            }
            if (path.endsWith("/payment/callback/google")) {
                return CALLBACK_GOOGLE;
            }
        }
        return CALLBACK_DEFAULT;
    }

    /** The purchase's uuid and gUid (the game's order ids) go along when set. */
    public static String buildPaymentUrl(String accessToken, String productId, boolean landscape) {
        // Uri.Builder encodes the query values, and the flag picks landscape or portrait for
        // orientation.
        Uri.Builder builder = Uri.parse(SdkContext.getSettings().getServerUrl() + "/payment").buildUpon()
                .appendQueryParameter("access_token", accessToken)
                .appendQueryParameter("product_id", productId)
                .appendQueryParameter("orientation", landscape ? "landscape" : "portrait");
        // Null and empty ids are both left out of the URL.
        if (!TextUtils.isEmpty(SdkContext.purchaseUuid)) {
            builder.appendQueryParameter("uuid", SdkContext.purchaseUuid);
        }
        if (!TextUtils.isEmpty(SdkContext.purchaseGUid)) {
            builder.appendQueryParameter("guid", SdkContext.purchaseGUid);
        }
        return builder.build().toString();
    }
}
