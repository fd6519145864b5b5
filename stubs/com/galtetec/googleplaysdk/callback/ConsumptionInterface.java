/* Stand-in for the Google Play billing wrapper's consumption callback (the wrapper is not available here). */
package com.galtetec.googleplaysdk.callback;

public interface ConsumptionInterface {
    void onError(String data);

    void successful();
}
