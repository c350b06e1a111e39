/*
 * Callback of HttpUtil.get; HttpUtil catches and logs any JSONException it throws.
 */
package com.peltevan.utils;

import org.json.JSONException;

/** Answer of HttpUtil.get, called on the main thread; a failed connection answers code 0. */
public interface HttpResponseHandler {
	public void onResponse(String path, int responseCode, String responseString)
			throws JSONException;
}
