/*
 * Each create() makes a fresh header map, fills it through addHeaders and gives it to one Builder.
 * The Builder turns a URL into a GET StringRequest carrying those headers.
 */
package jp.dorravel.framework.maidengine.client;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes builders of Volley requests. Every request a builder makes carries the headers the factory
 * adds; subclasses override addHeaders to add theirs.
 */
public class VolleyRequestBuilderFactory {

	public Builder create() {
		Map<String, String> headers = new HashMap<String, String>();
		// addHeaders runs on every create(), so the headers a subclass computes are read fresh for
		// each builder.
		addHeaders(headers);
		return new Builder(headers);
	}

	/**
	 * Puts the headers sent with every request of this factory. None by default.
	 */
	protected void addHeaders(Map<String, String> headers) {
	}

	public static class Builder {

		private final Map<String, String> mHeaders;

		private String mUrlBase;

		protected Builder(Map<String, String> headers) {
			this.mHeaders = headers;
		}

		public Builder setUrlBase(String urlBase) {
			this.mUrlBase = urlBase;
			return this;
		}

		/**
		 * A GET of the URL base.
		 *
		 * @throws VolleyRequestBuildException when the URL is missing or not http(s)
		 */
		public StringRequest createStringRequest(Response.Listener<String> listener, Response.ErrorListener errorListener) throws VolleyRequestBuildException {
			if (mUrlBase == null || !(mUrlBase.startsWith("http://") || mUrlBase.startsWith("https://"))) {
				throw new VolleyRequestBuildException("not an http(s) url: " + mUrlBase);
			}
			// The request returns the builder's map itself, so later changes to that map would
			// show in the request.
			final Map<String, String> headers = mHeaders;
			return new StringRequest(Request.Method.GET, mUrlBase, listener, errorListener) {
				@Override
				public Map<String, String> getHeaders() {
					return headers;
				}
			};
		}
	}
}
