/*
 * The game started the way the launcher starts it (run with `mvn -B -o test -Dtest=GameStart`):
 * the game server's stand-in serves a small top page and my page from a temp folder on this
 * machine; Game starts under Robolectric, its StartView's surface comes up (Robolectric calls no
 * surface callbacks by itself, so the run plays them), INIT shows the game layout and loads the
 * top page; then the run plays a couple of the page's native calls through the "jsview" interface.
 * It prints what it reached.
 */

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.lorsabex.famille.gulu.R;

import java.io.File;
import java.nio.file.Files;

import gameserver.GameServer;
import jp.dorravel.common.webkit.JsView;
import jp.dorravel.novel.famille.app.activity.Game;
import jp.dorravel.novel.famille.app.activity.StartView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWebView;

/**
 * Drives Game from a launcher start to its top page under Robolectric, against a GameServer that
 * serves files from a temp folder, and prints what each stage reached. The run writes index.html
 * and api/mypage.json, starts the server on GameServer.PORT and builds Game from a launcher
 * intent. It then fires StartView's surfaceCreated callbacks by hand and polls until js_view holds
 * a loadDataWithBaseURL and invite_id is in the default preferences, or twenty seconds pass. Last,
 * it calls the bridge registered as "jsview" with several /native/ paths and prints the answers.
 * The finally block stops the server whatever happens.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    @Test
    public void run() throws Exception {
        File root = Files.createTempDirectory("gameserver").toFile();
        // The api folder must exist before api/mypage.json is written, because Files.write does
        // not create parent folders.
        new File(root, "api").mkdirs();
        Files.write(new File(root, "index.html").toPath(),
                "<html><body><h1>Famille</h1><p>top page</p></body></html>".getBytes("UTF-8"));
        // The loop below waits, among other things, until an invite_id key appears in the default
        // preferences.
        Files.write(new File(root, "api/mypage.json").toPath(),
                "{\"content\":{\"invite_id\":\"INV-START\"}}".getBytes("UTF-8"));
        GameServer server = new GameServer(root, GameServer.PORT).start();
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            Game game = Robolectric.buildActivity(Game.class, launcher).setup().get();
            ViewGroup content = (ViewGroup) game.findViewById(android.R.id.content);
            // Index 0 assumes Game put its StartView directly under android.R.id.content; the cast
            // throws if that child is not a SurfaceView.
            SurfaceView startView = (SurfaceView) content.getChildAt(0);
            System.out.println("started: " + game.getClass().getSimpleName() + " showing "
                    + (startView instanceof StartView ? "StartView" : startView));

            // the surface comes up: the splash plays on StartView's thread, then INIT
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(startView).getFakeSurfaceHolder();
            // Every registered callback gets surfaceCreated only; surfaceChanged and
            // surfaceDestroyed are never played.
            for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
                callback.surfaceCreated(holder);
            }
            JsView view = null;
            ShadowWebView.LoadDataWithBaseURL page = null;
            // The deadline is wall time: each pass sleeps 50 ms so background threads can work,
            // then idles the main looper to run what they posted.
            long deadline = System.currentTimeMillis() + 20000;
            // The loop goes on after the page appears, until invite_id is also saved; on timeout
            // the page may be null, or loaded with the key still missing.
            while ((page == null || !inviteSaved(game)) && System.currentTimeMillis() < deadline) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                // The view is looked up again on each pass because js_view exists only after INIT
                // has shown the game layout.
                view = (JsView) game.findViewById(R.id.js_view);
                page = view == null ? null : shadowOf(view).getLastLoadDataWithBaseURL();
            }
            // Without a page the method returns normally, so a passing JUnit run does not by
            // itself mean the top page loaded.
            if (page == null) {
                System.out.println("top page not reached");
                return;
            }
            System.out.println("top page loaded from " + page.baseUrl + ": " + page.data);
            System.out.println("loading view shown: "
                    + (game.findViewById(R.id.loading_view).getVisibility() == android.view.View.VISIBLE));
            System.out.println("invite id saved: " + PreferenceManager.getDefaultSharedPreferences(game)
                    .getString("invite_id", null));
            System.out.println("server requests: " + server.getRequests());

            // the page calls native through the "jsview" interface
            JsView.NativeBridge bridge = (JsView.NativeBridge) shadowOf(view).getJavascriptInterface("jsview");
            System.out.println("get_api_version -> " + bridge.call("/native/get_api_version"));
            bridge.call("/native/set?key=name&value=Famille%20player");
            // The name is read back with get, since the set call's own answer is not printed.
            System.out.println("set name, get_name -> " + bridge.call("/native/get?key=name"));
            System.out.println("get_uuid -> " + bridge.call("/native/get_uuid"));
            System.out.println("get_app_info -> " + bridge.call("/native/get_app_info"));
        } finally {
            server.stop();
        }
    }

    /**
     * True once the key exists, whatever its value, even an empty string.
     */
    private static boolean inviteSaved(Game game) {
        return PreferenceManager.getDefaultSharedPreferences(game).contains("invite_id");
    }
}
