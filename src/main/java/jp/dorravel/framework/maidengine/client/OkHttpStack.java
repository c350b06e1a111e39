/*
 * Serves Volley's network layer with OkHttp. Each request gets a client with the request's
 * timeout, and Volley's headers, method and body are copied into an OkHttp request that is
 * enqueued on OkHttp's threads. The calling Volley thread blocks on a one-slot queue until the
 * callback hands over either the built HttpResponse or the IOException, which is then thrown here.
 */
package jp.dorravel.framework.maidengine.client;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Volley's HTTP stack over OkHttp.
 */
public class OkHttpStack extends BaseHttpStack {

	// Indexed by Volley's Request.Method + 1 (DEPRECATED_GET_OR_POST is -1).
	private static final String[] METHODS = {null, "GET", "POST", "PUT", "DELETE", "HEAD", "OPTIONS", "TRACE", "PATCH"};

	/**
	 * Clients made by newBuilder() from this one share its connection pool and dispatcher, so one
	 * base client serves every request.
	 */
	private final OkHttpClient mClient = new OkHttpClient();

	@Override
	public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
		int timeoutMs = request.getTimeoutMs();
		// A request with a 2500 ms timeout gets 2500 ms each for connecting, reading and writing.
		OkHttpClient client = mClient.newBuilder()
				.connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
				.readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
				.writeTimeout(timeoutMs, TimeUnit.MILLISECONDS)
				.build();

		okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
		for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
			builder.header(header.getKey(), header.getValue());
		}
		// header() replaces, so an additional header overrides the request's own header of the
		// same name.
		for (Map.Entry<String, String> header : additionalHeaders.entrySet()) {
			builder.header(header.getKey(), header.getValue());
		}

		byte[] body = request.getBody();
		// Request.Method.POST is 1, so index 2 gives "POST". DEPRECATED_GET_OR_POST (-1) lands on
		// the null slot.
		String method = METHODS[request.getMethod() + 1];
		if (method == null) {
			// DEPRECATED_GET_OR_POST: POST when there is a body
			method = body != null ? "POST" : "GET";
		}
		RequestBody requestBody = null;
		// OkHttp requires a body for POST, PUT and PATCH, so these get an empty one when Volley
		// has none. GET and HEAD without a body keep null.
		if (body != null || "POST".equals(method) || "PUT".equals(method) || "PATCH".equals(method)) {
			requestBody = RequestBody.create(MediaType.parse(request.getBodyContentType()), body != null ? body : new byte[0]);
		}
		builder.method(method, requestBody);

		// Volley interrupts its dispatcher threads whenever its queue is started again, and Okio gives
		// up on an interrupted thread: the call runs and is read on OkHttp's threads while this one
		// waits it out.
		final BlockingQueue<Object> result = new ArrayBlockingQueue<Object>(1);
		client.newCall(builder.build()).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				result.add(e);
			}

			@Override
			public void onResponse(Call call, Response response) {
				try {
					List<Header> headers = new ArrayList<Header>();
					for (int i = 0; i < response.headers().size(); i++) {
						headers.add(new Header(response.headers().name(i), response.headers().value(i)));
					}
					// The body is read fully and the response closed on OkHttp's thread, so the
					// waiting thread never touches the stream.
					result.add(new HttpResponse(response.code(), headers, response.body().bytes()));
				} catch (IOException e) {
					result.add(e);
				} finally {
					response.close();
				}
			}
		});

		boolean interrupted = false;
		Object answer;
		// Interrupts during the wait are remembered and the wait continues, since the callback
		// still delivers its answer. The interrupt flag is restored afterwards for Volley to see.
		while (true) {
			try {
				answer = result.take();
				break;
			} catch (InterruptedException e) {
				interrupted = true;
			}
		}
		if (interrupted) {
			Thread.currentThread().interrupt();
		}
		if (answer instanceof IOException) {
			throw (IOException) answer;
		}
		return (HttpResponse) answer;
	}
}
