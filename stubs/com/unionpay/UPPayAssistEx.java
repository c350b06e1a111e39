/*
 * Stand-in for the UnionPay payment plug-in's entry (billing, not part of this code): the plug-in
 * is not installed here, so startPay answers -1 and nothing is paid.
 */
package com.unionpay;

import android.content.Context;
import android.util.Log;

public class UPPayAssistEx {
	public static final int PLUGIN_NOT_FOUND = -1;

	/**
	 * It always gives PLUGIN_NOT_FOUND and ignores context, spId and sysProvider.
	 */
	public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
		Log.i("UPPayAssistEx", "startPay " + orderInfo + " mode " + mode + ": plug-in not installed");
		return PLUGIN_NOT_FOUND;
	}

	public static boolean installUPPayPlugin(Context context) {
		Log.i("UPPayAssistEx", "installUPPayPlugin: nothing to install here");
		return false;
	}
}
