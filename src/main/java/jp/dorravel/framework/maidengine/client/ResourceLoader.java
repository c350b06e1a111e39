/*
 * Downloads JSON over a private Volley queue that has no cache and uses OkHttpStack, then saves
 * each body to Storage before telling the caller. requestProxyJson first parses a single file into
 * a ProxyJson type and ignores the save result. requestPrefetchResource downloads a story's two
 * files one after the other, adding each request only after the previous body is saved. Nothing
 * runs until start() has started the queue, which happens only once per loader.
 */
package jp.dorravel.framework.maidengine.client;

import android.content.Context;

import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.NoCache;
import com.google.gson.JsonSyntaxException;

import jp.dorravel.framework.maidengine.model.json.ProxyJson;
import jp.dorravel.framework.maidengine.util.Storage;
import jp.dorravel.framework.maidengine.util.log.AppLog;

/**
 * Fetches JSON files from the server over its own request queue and keeps them in Storage.
 * Listeners run on the main thread.
 */
public class ResourceLoader {

	private final Context mContext;

	private final RequestQueue mQueue;

	private boolean mStarted = false;

	public ResourceLoader(Context context) {
		this.mContext = context;
		// NoCache stops Volley from keeping its own copies of responses, so Storage is the only
		// store.
		this.mQueue = new RequestQueue(new NoCache(), new BasicNetwork(new OkHttpStack()));
	}

	public Context getContext() {
		return mContext;
	}

	/**
	 * Starts the queue on the first call; requests added before or after run in turn.
	 */
	public void start() {
		if (!mStarted) {
			mQueue.start();
			mStarted = true;
		}
	}

	/**
	 * GETs url, parses it as clazz, saves the body at filePath in Storage and then hands the parsed
	 * JSON to listener. A body that does not parse goes to errorListener. Runs once start() is called.
	 */
	public <T extends ProxyJson<?>> void requestProxyJson(final Class<T> clazz, final String url, final String filePath,
			final Response.Listener<T> listener, final Response.ErrorListener errorListener) {
		Response.Listener<String> responseListener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				T json;
				try {
					// Parsing comes first, so a body that does not parse is never saved. A failed
					// save is only logged, and the listener still gets the JSON.
					json = ProxyJson.parse(response, clazz);
				} catch (JsonSyntaxException e) {
					AppLog.loge(2, "[resource_loader] parse error: %s", url);
					errorListener.onErrorResponse(new ParseError(e));
					return;
				}
				if (!Storage.saveLocalCache(mContext, filePath, response)) {
					AppLog.loge(2, "[resource_loader] save failed: %s", filePath);
				}
				listener.onResponse(json);
			}
		};

		try {
			// This uses the base factory, so the request carries no extra headers. A non-http(s)
			// url reaches errorListener at once, on the calling thread.
			mQueue.add(new VolleyRequestBuilderFactory().create().setUrlBase(url).createStringRequest(responseListener, errorListener));
		} catch (VolleyRequestBuildException e) {
			errorListener.onErrorResponse(new VolleyError("request build failed: " + e.getMessage()));
		}
	}

	/**
	 * Fetches the story JSON and then the resource list JSON of request into Storage, with builders
	 * of the request's factory. onProgress follows each file; onSuccess (story JSON URL) follows the
	 * last, onError (the failed URL) ends it early.
	 */
	public void requestPrefetchResource(ResourceLoaderRequest request, ResourceLoaderListener listener) {
		String storyId = request.getStoryId();
		String[] urls = {request.getStoryJsonUrl(), request.getResourceListJsonUrl()};
		String[] filePaths = {request.getStoryJsonFilePath(storyId), request.getResourceListJsonFilePath(storyId)};
		AppLog.logd(2, "[resource_loader] prefetch storyId: %s", storyId);

		// The first request is queued before start(); requests wait in the queue until it starts.
		// On a loader already started, start() does nothing.
		prefetch(request, urls, filePaths, 0, listener);
		start();
	}

	private void prefetch(final ResourceLoaderRequest request, final String[] urls, final String[] filePaths, final int index,
			final ResourceLoaderListener listener) {
		final String url = urls[index];

		Response.Listener<String> responseListener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// A failed save stops the chain with onError, even though the download itself
				// worked.
				if (!Storage.saveLocalCache(mContext, filePaths[index], response)) {
					AppLog.loge(2, "[resource_loader] save failed: %s", filePaths[index]);
					listener.onError(url);
					return;
				}
				// With two files, this reports (1, 2) and queues the resource list, then reports
				// (2, 2) and calls onSuccess with the story JSON URL.
				listener.onProgress(index + 1, urls.length);
				if (index + 1 < urls.length) {
					prefetch(request, urls, filePaths, index + 1, listener);
				} else {
					listener.onSuccess(request.getStoryJsonUrl());
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				AppLog.loge(2, "[resource_loader] request failed: %s", url);
				listener.onError(url);
			}
		};

		try {
			mQueue.add(request.getFactory().create().setUrlBase(url).createStringRequest(responseListener, errorListener));
		} catch (VolleyRequestBuildException e) {
			// A build failure goes through the same error path synchronously, so onError can run
			// before requestPrefetchResource returns.
			errorListener.onErrorResponse(new VolleyError("request build failed: " + e.getMessage()));
		}
	}
}
