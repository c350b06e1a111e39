/*
 * Checks that a local_notification call from the page sets an alarm that posts a notification only
 * when Game is not the top activity of a running task.
 */
package jp.dorravel.novel.famille.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;

import com.lorsabex.famille.gulu.R;

import java.util.Collections;

import jp.dorravel.common.webkit.JsView;
import jp.dorravel.novel.famille.app.activity.Game;
import jp.dorravel.novel.famille.app.activity.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    /**
     * The call asks for an alarm 60 seconds ahead with the message "Hi". The alarm is fired by
     * hand, and the looper is idled so that the receiver's work runs.
     */
    private static void pageSetsAlarmThatFires(Game game) {
        long now = System.currentTimeMillis();
        ((JsView.NativeBridge) shadowOf((JsView) game.findViewById(R.id.js_view)).getJavascriptInterface("jsview"))
                .call("/native/local_notification?s=60&m=Hi");
        idleMainLooper();
        ShadowAlarmManager alarms = shadowOf(game.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // 60 s is 60000 ms after now. The 2000 ms margin covers the time between reading now and
        // scheduling the alarm.
        assertTrue(Math.abs(alarm.triggerAtTime - now - 60000) < 2000);
        alarms.fireAlarm(alarm);
        idleMainLooper();
    }

    @Test
    public void notifiesOnlyWhenAppIsNotInFront() {
        Game game = Robolectric.buildActivity(Game.class).setup().get();
        game.handler.sendEmptyMessage(MainActivity.Process.INIT.ordinal());
        idleMainLooper();
        NotificationManager nm = game.getSystemService(NotificationManager.class);
        // No tasks are set on the ActivityManager here, so the app does not count as being in
        // front.
        pageSetsAlarmThatFires(game); // app closed: no task
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Famille", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hi", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_launcher, n.getSmallIcon().getResId());
        // Tapping the notification must open Game.
        assertEquals(Game.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // A running task with Game on top makes the app count as being in front, so the second
        // alarm must post nothing.
        task.topActivity = new ComponentName(game, Game.class);
        shadowOf(game.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        // Clearing the first notification makes the size check apply only to the second alarm.
        nm.cancelAll();
        pageSetsAlarmThatFires(game);
        assertEquals(0, shadowOf(nm).size());
    }
}
