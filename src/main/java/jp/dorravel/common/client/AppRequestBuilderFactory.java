/*
 * Base for the app's Volley request factory; it adds one header, X-Push-Token, holding whatever
 * getPushToken returns when the headers are built.
 */
package jp.dorravel.common.client;

import android.content.Context;

import java.util.Map;

import jp.dorravel.framework.maidengine.client.VolleyRequestBuilderFactory;

/**
 * Request builder factory of the app: every request it builds sends the push token as a header.
 */
public abstract class AppRequestBuilderFactory extends VolleyRequestBuilderFactory {

    private static final String HEADER_PUSH_TOKEN = "X-Push-Token";

    private final Context mContext;

    public AppRequestBuilderFactory(Context context) {
        this.mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    protected abstract String getPushToken();

    @Override
    protected void addHeaders(Map<String, String> headers) {
        // getPushToken is asked again for every request, so a changed token reaches all later
        // requests.
        headers.put(HEADER_PUSH_TOKEN, getPushToken());
    }
}
