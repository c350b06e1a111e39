/*
 * Receives the parsed Alipay answer; AliPay always passes SDK_PAY_FLAG as payFlag.
 */
package com.peltevan.utils.alipay;

public interface PayResultCallBack {
	public void onPayResult(PayResult result, int payFlag);
}
