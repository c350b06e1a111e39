/*
 * Handles two broadcasts sent from the debug notification. APP_DEBUG asks the activity to start
 * its game scene, and WEB_DEBUG opens the debug page under the site URL in a browser. Registration
 * and the notification happen in the constructor, and only when isDebug is true; otherwise the
 * receiver exists but never receives anything. The activity is held so onReceive can act on it,
 * and subclasses supply the notifier.
 */
package jp.dorravel.common.debug;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import jp.dorravel.common.jni.AppConfigConnector;
import jp.dorravel.common.webkit.JsObjectActivityInterface;
import jp.dorravel.framework.maidengine.util.log.AppLog;

/**
 * Receives the actions of the debug notification. Subclasses supply the notifier.
 */
public abstract class DebugActionReceiver extends BroadcastReceiver {

    private static final String ACTION_WEB_DEBUG = "jp.dorravel.common.debug.intent.action.WEB_DEBUG";
    private static final String ACTION_APP_DEBUG = "jp.dorravel.common.debug.intent.action.APP_DEBUG";

    /** デバッグページのパス(site_urlからの相対). */
    private static final String WEB_DEBUG_PATH = "debug";

    private Activity mActivity;

    /**
     * Only when isDebug: registers for the two actions on the activity and shows the notification.
     */
    public DebugActionReceiver(Activity activity, boolean isDebug) {
        mActivity = activity;
        if (isDebug) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_WEB_DEBUG);
            filter.addAction(ACTION_APP_DEBUG);
            // Registered with the activity; nothing in this class unregisters it.
            activity.registerReceiver(this, filter);
            // The notification is sent after registering, so its actions can be received as soon
            // as it appears.
            createDebugActionNotifier(activity).send();
        }
    }

    /**
     * The intent carries only the action, which matches the filter; no component or package is
     * set, so it reaches any receiver for that action.
     */
    public static Intent createDebugSignalReceiverIntent(String action) {
        return new Intent(action);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLog.logd(2, "[debug_notification] receive %s", intent.getAction());
        // Unknown actions do nothing, and APP_DEBUG is ignored when the activity does not
        // implement JsObjectActivityInterface.
        if (ACTION_APP_DEBUG.equals(intent.getAction())) {
            // トップページへ
            if (mActivity instanceof JsObjectActivityInterface) {
                ((JsObjectActivityInterface) mActivity).startGameScene();
            }
        } else if (ACTION_WEB_DEBUG.equals(intent.getAction())) {
            // デバッグページをブラウザで開く
            Intent browser = new Intent(Intent.ACTION_VIEW);
            // Because site_url ends in "/", this gives the debug path directly under the site
            // root.
            browser.setData(Uri.parse(AppConfigConnector.getInstance().getSiteUrl() + WEB_DEBUG_PATH));
            // Started from the held activity, not from the context given to onReceive.
            mActivity.startActivity(browser);
        }
    }

    protected abstract DebugActionNotifier createDebugActionNotifier(Activity context);
}
