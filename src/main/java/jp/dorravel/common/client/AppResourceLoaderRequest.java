/*
 * Adds to ResourceLoaderRequest the my-page address, api/mypage.json under the site URL, and the
 * local file name mypage.json.
 */
package jp.dorravel.common.client;

import android.content.Context;

import jp.dorravel.common.jni.AppConfigConnector;
import jp.dorravel.framework.maidengine.client.ResourceLoaderRequest;

/**
 * Loader request of the app, which also knows the my-page JSON.
 */
public abstract class AppResourceLoaderRequest extends ResourceLoaderRequest {

    public AppResourceLoaderRequest(Context context) {
        super(context);
    }

    public String getMyPageUrl() {
        // The site URL must end with "/", as site_url does, or the path is joined without a
        // separator.
        return AppConfigConnector.getInstance().getSiteUrl() + "api/mypage.json";
    }

    public String getMyPageJsonFilePath() {
        return "mypage.json";
    }
}
