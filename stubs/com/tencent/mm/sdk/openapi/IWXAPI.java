/*
 * Stand-in for the WeChat SDK's API (billing, not part of this code): WeChat is not installed here.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * Here sendReq takes a PayReq, where the SDK's takes a BaseReq.
 */
public interface IWXAPI {
	boolean registerApp(String appId);

	/** False: WeChat is not installed, so nothing is sent or paid. */
	boolean sendReq(PayReq req);
}
