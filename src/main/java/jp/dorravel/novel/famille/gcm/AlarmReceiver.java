/*
 * Schedules a one-shot wake-up alarm that carries a message. When the alarm fires, it posts that
 * message as a notification unless this app's package owns the task in front. setAlarm and
 * cancelAlarm build the same broadcast PendingIntent to this receiver, so a cancel matches the
 * alarm last set. onReceive reads the message extra that setAlarm attaches, and tapping the
 * notification opens Game.
 */
package jp.dorravel.novel.famille.gcm;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.lorsabex.famille.gulu.R;

import java.util.Calendar;
import java.util.List;

import jp.dorravel.novel.famille.app.activity.Game;

public class AlarmReceiver extends WakefulBroadcastReceiver {

    /**
     * Used as both the notification id and the activity request code; reusing it means each new
     * notification replaces the one already shown.
     */
    private static int REQUEST_CODE_PENDING_INTENT = 100;

    /**
     * Shared by setAlarm and cancelAlarm; with the same code and target class the two
     * PendingIntents match, because extras are ignored when matching.
     */
    private static int REQUEST_CODE_BROAD_CAST = 0;

    private static String KEY_MESSAGE = "message";

 
    @Override
    public void onReceive(Context context, Intent intent) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE); 
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
 
        // The partial wake lock keeps the CPU running while the notification is built, and it is
        // released at the end of onReceive.
        wl.acquire();
 
        String message = intent.getStringExtra(KEY_MESSAGE);
        NotificationManager nm 
        	= (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
 
        // An empty string from getRootActivityPackageName never equals the package name, so with
        // no running task the notification is shown.
        String packageName = getRootActivityPackageName(context);           
        // アプリが前面にないときだけ通知する. タップでGameを開く.
        if (!context.getPackageName().equals(packageName)) {
            PendingIntent contentIntent = PendingIntent.getActivity(context, REQUEST_CODE_PENDING_INTENT,
                    new Intent(context, Game.class), PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification = new NotificationCompat.Builder(context)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(message)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .build();
            nm.notify(REQUEST_CODE_PENDING_INTENT, notification);
        }
 
        wl.release();
    }
    
    //現在起動中のアプリのアプリケーションIDを取得
    private String getRootActivityPackageName(Context context) {
        @SuppressWarnings("deprecation")
		List<ActivityManager.RunningTaskInfo> tasks = ((ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE))
                .getRunningTasks(1);
        // アプリが閉じているとタスクは空
        if (tasks.isEmpty()) {
            return "";
        }
        // getRunningTasks(1) returns at most one entry, the task in front.
        ComponentName topActivity = tasks.get(0).topActivity;
        return topActivity.getPackageName();
    }

    //引数の時間後に呼び出してくれる
    public void setAlarm(Context context, int sec, String message) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra(KEY_MESSAGE, message);
        PendingIntent pending 
            = PendingIntent.getBroadcast(context, REQUEST_CODE_BROAD_CAST, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        // For example, sec = 60 schedules the alarm one minute from now, and RTC_WAKEUP wakes the
        // device at that wall-clock time.
        c.add(Calendar.SECOND, sec);
        am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pending);
    }

    //これを実行すると呼び出しキャンセル
    public void cancelAlarm(Context context) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, REQUEST_CODE_BROAD_CAST, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

}
