/*
 * Host-implemented listener: result codes for init and payment, plus notifications for login,
 * logout and purchase.
 */
package com.peltevan.mtsdk;

public interface MTSDKCallback {
	public final static int SUCCESS = 0;
	public final static int NOT_INITED = -1;
	public final static int PAY_NOT_SUCCESS = -1;
	public final static int PAY_CACEL = -2;
	
	public void onInited( int code );
	public void onLogin(String lk);
	public void onLogout();
	public void onBuy(int code);
}
