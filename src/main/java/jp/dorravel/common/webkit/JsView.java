/*
 * A WebView with JavaScript on that gives pages one bridge object, the global jsview, whose
 * call(uri) routes to native methods of the JsObjectInterface supplied by the subclass's
 * JsViewSetting. Construction runs setup(), which builds the JsViewClient, asks the subclass for
 * its setting, makes a network client from the setting's request factory and registers
 * NativeBridge. NativeBridge maps each annotated uriPath to a method once. Each call then splits
 * the path from the query, turns the query values into ordered String arguments and invokes the
 * method on the calling thread or on the main thread.
 */
package jp.dorravel.common.webkit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.dorravel.common.jni.AppConfigConnector;
import jp.dorravel.framework.maidengine.util.log.AppLog;
import jp.dorravel.framework.maidengine.util.log.LogChannel;

/**
 * ネイティブ機能(JsObject)を呼び出せるWebView
 */
@LogChannel(channel = 512)
public abstract class JsView extends WebView {

    /**
     * JavaScriptから見えるインターフェース名
     */
    private static final String JAVASCRIPT_INTERFACE_NAME = "jsview";

    private JsViewClient mJsViewClient;
    private JsViewClientListener mJsViewClientListener;
    private JsViewNetworkClient mNetworkClient;
    private JsObjectInterface mJsObject;

    public JsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    public JsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public JsView(Context context) {
        super(context);
        setup();
    }

    /**
     * Order matters here: NativeBridge's constructor scans mJsObject, so the setting must be read
     * before the bridge is added. createJsViewSetting() runs from the constructor, before subclass
     * field initializers, so it must not depend on subclass instance fields.
     */
    private void setup() {
        getSettings().setJavaScriptEnabled(true);
        mJsViewClient = new JsViewClient();
        setWebViewClient(mJsViewClient);
        JsViewSetting setting = createJsViewSetting();
        mJsObject = setting.getJsViewObject();
        mNetworkClient = new JsViewNetworkClient(getContext(), setting.getRequestBuilderFactory());
        addJavascriptInterface(new NativeBridge(), JAVASCRIPT_INTERFACE_NAME);
    }

    protected abstract JsViewSetting createJsViewSetting();

    /**
     * サイトURL + pathを読み込む
     *
     * @param path
     */
    public void loadUnHashFragmentedPath(String path) {
        // The path is appended to the site URL as is, with no separator added. The page is fetched
        // through the network client rather than by loadUrl.
        mNetworkClient.get(AppConfigConnector.getInstance().getSiteUrl() + path, this);
    }

    public JsViewClient getJsViewClient() {
        return mJsViewClient;
    }

    public JsViewClientListener getJsViewClientListener() {
        return mJsViewClientListener;
    }

    public void setJsViewClientListener(JsViewClientListener listener) {
        mJsViewClientListener = listener;
    }

    /**
     * WebViewからの呼び出し口
     * call("/native/xxx?a=1&b=2") でuriPathが一致するメソッドを引数の順に呼ぶ
     */
    public class NativeBridge {

        /**
         * Keyed by uriPath. If two methods share one, the later one in getMethods() order wins.
         */
        private final Map<String, Method> mMethods = new HashMap<String, Method>();

        NativeBridge() {
            for (Method method : mJsObject.getClass().getMethods()) {
                NativeCallInterface nativeCall = method.getAnnotation(NativeCallInterface.class);
                if (nativeCall != null) {
                    mMethods.put(nativeCall.uriPath(), method);
                }
            }
        }

        /**
         * @param uri パスとクエリ
         * @return syncのメソッドの戻り値、それ以外はnull
         */
        @JavascriptInterface
        public String call(String uri) {
            // Example: "/native/set?key=a&value=b%20c" gives the path "/native/set" and the
            // arguments "a" and "b c". Query names are ignored; only their order counts.
            int q = uri.indexOf('?');
            String path = q < 0 ? uri : uri.substring(0, q);
            final Method method = mMethods.get(path);
            if (method == null) {
                AppLog.e(JsView.this, "[js_view] unknown native call: " + uri);
                return null;
            }
            final Object[] args = parseQueryValues(q < 0 ? "" : uri.substring(q + 1));
            // A mismatch returns null without calling, since Method.invoke would otherwise throw
            // IllegalArgumentException. Every argument is a String, so the target's parameters
            // must be Strings too.
            if (args.length != method.getParameterTypes().length) {
                AppLog.e(JsView.this, "[js_view] wrong argument count: " + uri);
                return null;
            }
            NativeCallInterface nativeCall = method.getAnnotation(NativeCallInterface.class);
            // UI-thread calls are posted to the main looper and return null at once, so sync has
            // no effect for them. Other calls run on the WebView's bridge thread, not the UI
            // thread.
            if (nativeCall.uiThread()) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        invoke(method, args);
                    }
                });
                return null;
            }
            Object result = invoke(method, args);
            // The cast requires a sync method to return a String or null.
            return nativeCall.sync() ? (String) result : null;
        }

        /**
         * Failures are logged and return null, so the page cannot tell a failed call from a null
         * result.
         */
        private Object invoke(Method method, Object[] args) {
            try {
                return method.invoke(mJsObject, args);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                AppLog.e(JsView.this, "[js_view] native call failed: " + method.getName());
                e.getCause().printStackTrace();
            }
            return null;
        }

        private Object[] parseQueryValues(String query) {
            List<String> values = new ArrayList<String>();
            // An empty query gives zero arguments, not one empty argument.
            if (query.length() > 0) {
                // The -1 limit keeps trailing empty pairs, so "a=1&" gives the values "1" and "".
                // A pair without '=' counts as an empty value, and '+' decodes to a space.
                for (String pair : query.split("&", -1)) {
                    int eq = pair.indexOf('=');
                    String value = eq < 0 ? "" : pair.substring(eq + 1);
                    try {
                        values.add(URLDecoder.decode(value, "utf-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
            return values.toArray();
        }
    }
}
