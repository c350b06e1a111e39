package jp.dorravel.novel.famille.gcm;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.content.WakefulBroadcastReceiver;

import java.util.Calendar;

public class AlarmReceiver extends WakefulBroadcastReceiver {

    private static int REQUEST_CODE_PENDING_INTENT = 100;

    private static int REQUEST_CODE_BROAD_CAST = 0;

    private static String KEY_MESSAGE = "message";

 
    @Override
    public void onReceive(Context context, Intent intent) {
        // A partial wake lock keeps the CPU running while the broadcast is handled, even with the
        // screen off; it is released at the end of this method.
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE); 
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
 
        wl.acquire();
 
        String message = intent.getStringExtra(KEY_MESSAGE);
        NotificationManager nm 
        	= (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
 
        String packageName = getRootActivityPackageName(context);           
 
        wl.release();
    }
    
    //現在起動中のアプリのアプリケーションIDを取得
    private String getRootActivityPackageName(Context context) {
        // getRunningTasks(1) asks only for the most recent task; an empty result makes get(0)
        // throw IndexOutOfBoundsException.
        @SuppressWarnings("deprecation")
		ActivityManager.RunningTaskInfo task = ((ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE))
                .getRunningTasks(1)
                .get(0);
        ComponentName topActivity = task.topActivity;
        return topActivity.getPackageName();
    }

    //引数の時間後に呼び出してくれる
    public void setAlarm(Context context, int sec, String message) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra(KEY_MESSAGE, message);
        // Same component and request code as in cancelAlarm, so both address one PendingIntent;
        // FLAG_UPDATE_CURRENT replaces the message extra, and setting again replaces the earlier
        // alarm.
        PendingIntent pending 
            = PendingIntent.getBroadcast(context, REQUEST_CODE_BROAD_CAST, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        // Trigger time is now plus sec in wall-clock time, e.g. sec = 60 fires one minute later;
        // RTC_WAKEUP wakes a sleeping device.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        c.add(Calendar.SECOND, sec);
        am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pending);
    }

    //これを実行すると呼び出しキャンセル
    public void cancelAlarm(Context context) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        // Extras are not part of the match, so this finds the alarm whatever message it carries.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, REQUEST_CODE_BROAD_CAST, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

}
