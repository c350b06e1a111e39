/*
 * Stand-in for the plug-in host's log (not part of this code): writes to android.util.Log while the
 * host's debug flag is on.
 */
package cn.peltevan.yesdk;

import android.util.Log;

public class YeSDKLog {
    private static final String TAG = "YeSDK";
    private boolean debug = true;

    void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void debug(Object message) {
        if (debug) {
            Log.d(TAG, String.valueOf(message));
        }
    }
}
