/*
 * Loads a page for a JsView with a Volley queue over OkHttp instead of the view's own loader, then
 * feeds the body to the view as HTML data. Only one load is meant to be active: each get cancels
 * everything queued before adding its request. Success and failure both report load finish to the
 * view's listener; failures go on to the view client's onReceivedError with an HTTP status or
 * ERROR_DEFAULT_UNKNOWN.
 */
package jp.dorravel.common.webkit;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import jp.dorravel.framework.maidengine.client.OkHttpStack;
import jp.dorravel.framework.maidengine.client.VolleyRequestBuildException;
import jp.dorravel.framework.maidengine.client.VolleyRequestBuilderFactory;
import jp.dorravel.framework.maidengine.util.log.AppLog;

public class JsViewNetworkClient {

    // 想定外のエラー
    public static final int ERROR_DEFAULT_UNKNOWN = 600;

    private RequestQueue mQueue;

    private Context mContext;

    private VolleyRequestBuilderFactory mRequestBuilderFactory;

    public JsViewNetworkClient(Context context, VolleyRequestBuilderFactory requestBuilderFactory) {
        this.mContext = context;
        // One queue per client; Volley.newRequestQueue already starts its dispatchers.
        this.mQueue = Volley.newRequestQueue(mContext, new OkHttpStack());
        this.mRequestBuilderFactory = requestBuilderFactory;
    }

    /**
     * GET
     * @param url
     * @param jsView
     */
    public void get(final String url, final JsView jsView) {
        // すべてのリクエストをキャンセル
        cancel();

        // OK
        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The body is loaded with the request URL as base, so relative links in the page
                // resolve against it.
                jsView.getJsViewClientListener().notifyStatusLoadFinish(url);
                jsView.loadDataWithBaseURL(url, response, null, "utf-8", null);
            }
        };

        // NG
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                int errorCode = ERROR_DEFAULT_UNKNOWN;
                // A status is only taken from a response that exists and is not 200; timeouts, no
                // connection and build failures keep 600.
                if (error.networkResponse != null && error.networkResponse.statusCode != 200) {
                    AppLog.loge(32, "[js_view_network_client] %d error response", error.networkResponse.statusCode);
                    errorCode = error.networkResponse.statusCode;
                }
                jsView.getJsViewClientListener().notifyStatusLoadFinish(url);
                // Errors are reported through the view's own client so they follow the same path
                // as WebView load errors.
                jsView.getJsViewClient().onReceivedError(jsView, errorCode, "error caused by JsViewNetworkClient", url);
            }
        };

        try {
            // Build errors are thrown as VolleyRequestBuildException before anything is queued.
            StringRequest request = mRequestBuilderFactory.create().setUrlBase(url).createStringRequest(responseListener, errorListener);
            request.setTag(this);
            mQueue.add(request);
            // Load start is reported only after the request is queued; on a build failure the
            // listener sees load finish without a prior start.
            jsView.getJsViewClientListener().notifyStatusLoadStart(url);
            // Called on every get; Volley's start stops and recreates the dispatchers.
            mQueue.start();
        } catch (VolleyRequestBuildException e) {
            e.printStackTrace();
            // The build failure goes through the same error listener, so the view still gets load
            // finish and an error with code 600.
            errorListener.onErrorResponse(new VolleyError("request build faild: " + e.getMessage()));
        }
    }

    public void cancel() {
        // The filter accepts every request, so all pending requests in this queue are cancelled,
        // not only those tagged with this client.
        mQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }

    public void stop() {
        // Stops the dispatchers; later requests are only processed after get calls mQueue.start()
        // again.
        mQueue.stop();
    }

    public void start() {
    }
}
