/*
 * Posts and removes a persistent debug notification whose tap and buttons send broadcasts built by
 * DebugActionReceiver. Subclasses supply the title, ticker, button labels and icon. The body shows
 * device and app version details. send and cancel share one tag and id, so a repeated send
 * replaces the shown notification and cancel removes it.
 */
package jp.dorravel.common.debug;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import jp.dorravel.framework.maidengine.util.log.AppLog;

public abstract class DebugActionNotifier {

    /**
     * Paired with the tag below, this identifies the single debug notification for both notify and
     * cancel.
     */
    private static final int DEBUG_NOTIFICATION_ID = 0;
    private static final String DEBUG_NOTIFICATION_TAG
            = DebugActionNotifier.class.getPackage().getName() + ".debug_notification";

    private Context mContext;
    private NotificationManager mNotificationManager;

    /**
     * Keeps the application context, not the one passed in, so holding it does not keep an
     * activity alive.
     */
    public DebugActionNotifier(Context context) {
        mContext = context.getApplicationContext();
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** @return PendingIntent */
    private static PendingIntent createPendingIntent(Context context, String action) {
        Intent intent = DebugActionReceiver.createDebugSignalReceiverIntent(action);
        // FLAG_UPDATE_CURRENT makes a later call for the same intent reuse the existing
        // PendingIntent and refresh its extras.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * notificationを作成する.
     */
    public Notification createNotification() {
        // Two broadcasts: the web-debug one serves both the notification tap and the second
        // button, while the app-debug one serves only the first button.
        PendingIntent webDebugContentIntent = createPendingIntent(mContext, "jp.dorravel.common.debug.intent.action.WEB_DEBUG");
        PendingIntent appDebugContentIntent = createPendingIntent(mContext, "jp.dorravel.common.debug.intent.action.APP_DEBUG");

        // Auto-cancel is off so the notification stays after a tap, and maximum priority keeps it
        // near the top of the shade.
        return new NotificationCompat.Builder(mContext)
                .setContentTitle(getStringContentTitle())
                .setContentText(getContentText())
                .setSmallIcon(getIconId())
                .setTicker(getStringTicker())
                .setAutoCancel(false)
                .setPriority(NotificationCompat.PRIORITY_MAX) // 優先度を最大に.
                .setContentIntent(webDebugContentIntent)

                // index = 0
                .addAction(getIconId(), getStringMenuTop(), appDebugContentIntent)

                // index = 1
                .addAction(getIconId(), getStringMenuDebugPage(), webDebugContentIntent)

                .build();
    }

    /**
     * show notification into notification bar.
     */
    public void send() {
        AppLog.logd(2, "[debug_notification] send");
        if (mContext == null) {
            return;
        }

        Notification notification = createNotification();
        mNotificationManager.notify(DEBUG_NOTIFICATION_TAG, DEBUG_NOTIFICATION_ID, notification);
    }

    /**
     * Delete notification from notification bar.
     */
    public void cancel() {
        AppLog.logd(2, "[debug_notification] cancel");
        if (mContext == null) {
            return;
        }

        mNotificationManager.cancel(DEBUG_NOTIFICATION_TAG, DEBUG_NOTIFICATION_ID);
    }

    protected Context getContext() {
        return mContext;
    }

    /**
     * Returns an empty string if the package lookup fails, so the notification still builds.
     */
    private String getContentText() {
        String s = "";
        try {
            PackageInfo packageInfo
                    = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);

            // For example, model ModelX, release 8.0.0, SDK 26, version 1.2.3 with code 45 yields
            // "ModelX / 8.0.0[26] / 1.2.3[45]".
            s = String.format(
                    "%s / %s[%s] / %s[%d]",
                    Build.MODEL,
                    Build.VERSION.RELEASE, Build.VERSION.SDK_INT,
                    packageInfo.versionName, packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            // ありえない
        }
        return s;
    }

    /**
     * Text and icon hooks that subclasses implement; they are read each time createNotification
     * runs.
     */
    protected abstract String getStringContentTitle();

    protected abstract String getStringTicker();

    protected abstract String getStringMenuTop();

    protected abstract String getStringMenuDebugPage();

    protected abstract int getIconId();

}
