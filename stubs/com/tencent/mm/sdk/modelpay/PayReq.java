/*
 * Stand-in for the WeChat SDK's pay request (billing, not part of this code): its fields only.
 */
package com.tencent.mm.sdk.modelpay;

/**
 * Unlike the SDK's PayReq, this one extends no BaseReq and has no checkArgs.
 */
public class PayReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String packageValue;
	public String nonceStr;
	public String timeStamp;
	public String sign;
}
