/*
 * Stand-in for the WeChat SDK's factory (billing, not part of this code): an IWXAPI that logs what
 * it was asked and answers that WeChat is not installed.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
	/**
	 * The context and appId are ignored, and registerApp answers true for any id.
	 */
	public static IWXAPI createWXAPI(Context context, final String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				Log.i("WXAPI", "registerApp " + id);
				return true;
			}

			@Override
			public boolean sendReq(PayReq req) {
				Log.i("WXAPI", "sendReq pay prepayId=" + req.prepayId + " partnerId=" + req.partnerId
						+ " sign=" + req.sign + ": WeChat is not installed");
				return false;
			}
		};
	}
}
