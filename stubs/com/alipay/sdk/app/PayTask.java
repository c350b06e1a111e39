/*
 * Stand-in for the Alipay SDK's pay call (billing, not part of this code): logs what it was asked
 * and answers that the user cancelled (6001); nothing is ever paid here.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {
	public static final String CANCELLED = "resultStatus={6001};memo={user cancelled};result={}";

	public PayTask(Activity activity) {
	}

	/**
	 * Ignores isShowPayLoading and the activity, and always returns the cancel result. The Alipay
	 * SDK instead runs the payment and returns its actual result.
	 */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		Log.i("PayTask", "pay " + orderInfo);
		return CANCELLED;
	}
}
