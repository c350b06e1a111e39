/*
 * Stand-in for the Noah ad SDK (not part of this code): it reaches no ad server and holds no
 * offers, so its offer flag is false and its offer wall opens nothing; it logs what it was asked.
 */
package noahsdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

public final class NoahSdk {

    private static final String TAG = "NoahSdk";

    private static boolean connected;

    private NoahSdk() {
    }

    public static void connect(Context context, String appId, String secretKey, String actionId,
            boolean debugMode) {
        Log.i(TAG, "connect app_id=" + appId + " action_id=" + actionId + " debug=" + debugMode
                + " from " + context.getPackageName());
        connected = true;
    }

    /** No banner is to be had: the layout is left as it is. */
    public static void showBanner(ViewGroup layout) {
        Log.i(TAG, "showBanner into " + layout + " (connected=" + connected + ")");
    }

    /** @return whether offers can be shown: never, as this stand-in holds none */
    public static boolean getOfferFlag() {
        Log.i(TAG, "getOfferFlag (connected=" + connected + "): no offers");
        return false;
    }

    /** No offer is to be had: nothing opens and no reward goes into the layout. */
    public static void showOfferWall(Activity activity, ViewGroup rewardLayout) {
        Log.i(TAG, "showOfferWall over " + activity.getClass().getSimpleName() + ", rewards into "
                + rewardLayout + " (connected=" + connected + ")");
    }
}
