/*
 * Replaces a page that fails to load with a minimal page showing the error code and the escaped
 * description, after logging both along with the URL.
 */
package jp.dorravel.common.webkit;

import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.dorravel.framework.maidengine.util.log.AppLog;

/**
 * JsViewのWebViewClient
 */
public class JsViewClient extends WebViewClient {

    /**
     * 読み込みエラーのコードと内容を表示する
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        AppLog.loge(32, "[js_view_client] %d %s : %s", errorCode, description, failingUrl);
        // String.valueOf turns a null description into "null", and htmlEncode keeps any markup in
        // it from rendering.
        String html = "<html><body><h1>" + errorCode + "</h1><p>"
                + TextUtils.htmlEncode(String.valueOf(description)) + "</p></body></html>";
        view.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }
}
