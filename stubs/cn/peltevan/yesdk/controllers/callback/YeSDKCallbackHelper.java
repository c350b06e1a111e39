/*
 * Stand-in for the plug-in host's callbacks (not part of this code): records each callback the
 * plug-in makes, in order, so that a run can read them.
 */
package cn.peltevan.yesdk.controllers.callback;

import android.util.Log;

import cn.peltevan.yesdk.controllers.entity.PayInfo;

import java.util.ArrayList;
import java.util.List;

public class YeSDKCallbackHelper {
    private static final String TAG = "YeSDKCallbackHelper";
    private static final List<String> RECORDED = new ArrayList<String>();

    public static void PaySuccess(PayInfo payInfo) {
        record("PaySuccess " + payInfo.getYesdkOrderId() + " errorCode=" + payInfo.getErrorCode());
    }

    public static void PayFailure(PayInfo payInfo) {
        record("PayFailure " + payInfo.getYesdkOrderId() + " errorCode=" + payInfo.getErrorCode());
    }

    public static void InitSuccess() {
        record("InitSuccess");
    }

    public static void InitFailure() {
        record("InitFailure");
    }

    /** Adds a line to the record (the host's own calls are recorded here too). */
    public static synchronized void record(String call) {
        Log.i(TAG, call);
        RECORDED.add(call);
    }

    /** What was recorded so far, oldest first. */
    public static synchronized List<String> getRecorded() {
        return new ArrayList<String>(RECORDED);
    }

    public static synchronized void clearRecorded() {
        RECORDED.clear();
    }
}
