/*
 * Stand-in for the F.O.X ad-measurement SDK's AdManager (not part of this code): it sends nothing
 * anywhere and only logs what it was asked.
 */
package jp.appAdForce.android;

import android.content.Context;
import android.util.Log;

public class AdManager {

    static final String TAG = "AdForce";

    private final Context context;

    public AdManager(Context context) {
        this.context = context;
    }

    public void sendConversion(String value) {
        Log.i(TAG, "sendConversion " + value + " from " + context.getPackageName());
    }
}
