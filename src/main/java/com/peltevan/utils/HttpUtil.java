/*
 * Runs one GET per call on a new thread through the shared HttpClient and posts the status and
 * body to the main looper.
 */
package com.peltevan.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

public class HttpUtil {

	/**
	 * GETs url off the main thread and hands the status and body to the handler on the main
	 * thread; a failed connection answers code 0 with the error's message.
	 */
	public static void get(final String url, final HttpResponseHandler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int code;
				String body;
				try {
					HttpResponse response = HttpClientHelper.getHttpClient().execute(new HttpGet(url));
					code = response.getStatusLine().getStatusCode();
					// A response with no entity gives an empty body; otherwise the whole entity is
					// read as UTF-8 text.
					body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
				} catch (Exception e) {
					Log.e("MTSDK", "get " + url + ": " + e);
					code = 0;
					// String.valueOf turns a null message into the text "null", so the handler
					// never gets a null body.
					body = String.valueOf(e.getMessage());
				}
				final int responseCode = code;
				final String responseString = body;
				// The Handler is made here on the main looper, so the caller does not have to be
				// on a looper thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						try {
							handler.onResponse(url, responseCode, responseString);
						} catch (JSONException e) {
							Log.e("MTSDK", "bad answer from " + url + ": " + responseString);
						}
					}
				});
			}
		}).start();
	}
}
