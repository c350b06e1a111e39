/*
 * Wraps one AlarmReceiver so callers can schedule or cancel the message alarm through this service
 * instance.
 */
package jp.dorravel.novel.famille.gcm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class AlarmService extends Service {
	
    private AlarmReceiver alarmReceiver = new AlarmReceiver();
    
    @Override
    public void onCreate() {
        super.onCreate();
    }
 
    /**
     * This is an overload that callers invoke directly, not the Service lifecycle callback; it
     * only forwards to setAlarm.
     */
    public void onStart(Context context, int sec, String message) {
        alarmReceiver.setAlarm(context, sec, message);
    }
 
    public void onStop(Context context) {
        alarmReceiver.cancelAlarm(context);
    }
 
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported.
        return null;
    }
}
