/*
 * Checks the debug receiver's notification actions on a running Game activity. With debug off no
 * notification is posted. DebugActionReceiverImpl created with true posts one whose first action
 * reloads the top page from the server and whose second opens the debug page in another activity.
 * A GameServer on the fixed port serves an empty site so the page loads have somewhere to go.
 */
package jp.dorravel.common.debug;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Notification;
import android.app.NotificationManager;

import gameserver.GameServer;
import java.nio.file.Files;
import java.util.Collections;
import jp.dorravel.novel.famille.app.activity.Game;
import jp.dorravel.novel.famille.app.activity.MainActivity;
import jp.dorravel.novel.famille.debug.DebugActionReceiverImpl;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DebugActionReceiverTest {

    @Test
    public void notificationActionsOpenTopAndDebugPage() throws Exception {
        GameServer server = new GameServer(Files.createTempDirectory("site").toFile(), GameServer.PORT).start();
        try {
            Game game = Robolectric.buildActivity(Game.class).setup().get();
            // Sends the INIT step to the game's handler and runs it, so the game has loaded its
            // top page once before any action is used.
            game.handler.sendEmptyMessage(MainActivity.Process.INIT.ordinal());
            idleMainLooper();
            NotificationManager nm = game.getSystemService(NotificationManager.class);
            assertEquals(0, shadowOf(nm).size()); // release build: none

            new DebugActionReceiverImpl(game, true);
            Notification n = shadowOf(nm).getAllNotifications().get(0);
            n.actions[0].actionIntent.send(); // APP_DEBUG: top page
            idleMainLooper();
            // Polls for up to 500 × 20 ms, 10 s in all, for the second request to the root: the
            // first came from INIT, the second from the action's reload.
            for (int i = 0; i < 500 && Collections.frequency(server.getRequests(), "/ ") < 2; i++) {
                Thread.sleep(20);
            }
            assertEquals(2, Collections.frequency(server.getRequests(), "/ "));

            n.actions[1].actionIntent.send(); // WEB_DEBUG
            idleMainLooper();
            assertEquals("http://localhost:18080/debug", shadowOf(game).getNextStartedActivity().getDataString());
        } finally {
            server.stop();
        }
    }
}
