/* Stand-in for the Google Play billing wrapper's purchase callback (the wrapper is not available here). */
package com.galtetec.googleplaysdk.callback;

import com.android.billingclient.api.Purchase;

public interface PlayInterface {
    void succ(Purchase purchases);

    void succNotVerified(Purchase purchases);

    void fail(int errCode, String error);
}
