/*
 * Stand-in for the F.O.X ad-measurement SDK's AnalyticsManager (not part of this code): it sends
 * nothing anywhere and only logs what it was asked.
 */
package jp.appAdForce.android;

import android.content.Context;
import android.util.Log;

public class AnalyticsManager {

    public static void sendStartSession(Context context) {
        Log.i(AdManager.TAG, "sendStartSession " + context.getPackageName());
    }

    public static void sendEvent(Context context, String eventName, String orderId, String sku,
            String itemName, float price, int quantity) {
        Log.i(AdManager.TAG, "sendEvent " + eventName + " " + orderId + " " + sku + " " + itemName
                + " " + price + " " + quantity);
    }
}
