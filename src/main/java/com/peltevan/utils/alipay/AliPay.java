/*
 * Each construction starts one thread that runs PayTask.pay with orderInfo, then calls callBack on
 * the UI thread with the parsed PayResult and SDK_PAY_FLAG.
 */
package com.peltevan.utils.alipay;

import android.app.Activity;
import android.util.Log;

import com.alipay.sdk.app.PayTask;

/** Pays orderInfo through the Alipay SDK off the main thread; the answer comes back on the main thread. */
public class AliPay {
	public static final int SDK_PAY_FLAG = 1;

	public AliPay(final Activity activity, final String orderInfo, final PayResultCallBack callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// pay blocks until the payment ends, so it must stay off the UI thread.
				final String result = new PayTask(activity).pay(orderInfo, true);
				Log.i("MTSDK", "alipay result " + result);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						callBack.onPayResult(new PayResult(result), SDK_PAY_FLAG);
					}
				});
			}
		}).start();
	}
}
