/*
 * Tests the game's JS view. It covers loading a page through the local server with start and
 * finish events for the listener, an error page for a missing path, and the native bridge the page
 * reaches through the jsview JavaScript interface. Setup inflates the game layout in a plain
 * activity and stores a push token that goes with every server request. The bridge's call takes a
 * path with an optional query and returns a string or null; an unknown path or the wrong arguments
 * return null and change nothing.
 */
package jp.dorravel.common.webkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.lorsabex.famille.gulu.R;

import gameserver.GameServer;
import jp.dorravel.common.jni.AppConfigConnector;
import jp.dorravel.novel.famille.webkit.AppJsObject;
import jp.dorravel.novel.famille.webkit.AppJsView;

@RunWith(RobolectricTestRunner.class)
public class JsViewTest {

    private Activity activity;
    private AppJsView view;

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        AppConfigConnector.getInstance().setContext(app);
        // the push token stored on the device (read by the GCMRegistrar stand-in)
        app.getSharedPreferences("gcm_registrar", 0).edit().putString("registration_id", "tok1").commit();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // as Game shows it: the game layout inflated in the activity
        activity.setContentView(R.layout.game);
        view = (AppJsView) activity.findViewById(R.id.js_view);
    }

    /**
     * Looks up the object the view registered under jsview and calls it as the page's script
     * would.
     */
    private String call(String uri) {
        return ((JsView.NativeBridge) shadowOf(view).getJavascriptInterface("jsview")).call(uri);
    }

    @Test
    public void pageLoadsThroughServerAndErrorShowsItsCode() throws Exception {
        File root = Files.createTempDirectory("site").toFile();
        Files.write(new File(root, "index.html").toPath(), "<p>top</p>".getBytes("UTF-8"));
        final List<String> events = new ArrayList<>();
        view.setJsViewClientListener(new JsViewClientListener() {
            @Override
            public void notifyStatusLoadStart(String url) {
                events.add("start " + url);
            }

            @Override
            public void notifyStatusLoadFinish(String url) {
                events.add("finish " + url);
            }
        });
        GameServer server = new GameServer(root, GameServer.PORT).start();
        try {
            // An empty path loads the site root. The view fetches the page itself and hands it to
            // loadDataWithBaseURL with the root as base, so relative links resolve against the
            // server.
            view.loadUnHashFragmentedPath("");
            waitFor(events, 2);
            String top = "http://localhost:18080/";
            assertEquals(Arrays.asList("start " + top, "finish " + top), events);
            ShadowWebView.LoadDataWithBaseURL page = shadowOf(view).getLastLoadDataWithBaseURL();
            assertEquals(top, page.baseUrl);
            assertEquals("<p>top</p>", page.data);
            // Exactly one request reached the server: the root, with the token tok1.
            assertEquals(Arrays.asList("/ tok1"), server.getRequests());

            // A missing file still produces start and finish; the finish url is the missing path,
            // and the data shown contains the 404 status.
            view.loadUnHashFragmentedPath("missing.html");
            waitFor(events, 4);
            assertEquals("finish " + top + "missing.html", events.get(3));
            assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.contains("404"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void nativeCallsReachJsObject() {
        assertEquals("5", call("/native/get_api_version"));
        // set takes a key and a URL-encoded value that is decoded before storing, so a%20b%26c is
        // kept as a b&c; set itself returns null.
        assertNull(call("/native/set?key=k&value=a%20b%26c"));
        assertEquals("a b&c", call("/native/get?key=k"));
        // unknown path, wrong argument counts: nothing runs
        assertNull(call("/native/nothing?key=k"));
        assertNull(call("/native/set?key=k"));
        assertNull(call("/native/get_api_version?x=1"));
        assertEquals("a b&c", call("/native/get?key=k"));
        // no app for the store or the link: nothing opens and the page goes on
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        JsObject js = new AppJsObject(activity, view);
        js.goPlatformStore();
        js.launchExternalBrowser("nohandler://x");
        assertNull(shadowOf(activity).getNextStartedActivity());
        // uiThread: posted to the main looper
        assertNull(call("/native/exit"));
        // exit is posted rather than run, so the activity finishes only once the looper is idled.
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /**
     * Waits until the list holds count events or 10 s pass; it doesn't fail on timeout itself, the
     * asserts that follow do.
     */
    private static void waitFor(List<String> events, int count) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (events.size() < count && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
