/*
 * Stand-in for the F.O.X ad-measurement SDK's LtvManager (not part of this code): it sends nothing
 * anywhere and only logs what it was asked.
 */
package jp.appAdForce.android;

import android.util.Log;

public class LtvManager {

    private final AdManager adManager;

    public LtvManager(AdManager adManager) {
        this.adManager = adManager;
    }

    public void sendLtvConversion(int value) {
        Log.i(AdManager.TAG, "sendLtvConversion " + value);
    }
}
