/*
 * Launches the Game activity under Robolectric against a GameServer that serves files from a
 * temporary folder, then drives the page's native bridge and checks the results through shadows:
 * started intents, toasts, media players, preferences, logs and the server's request record. setUp
 * writes the top page and the my-page JSON, starts the server, clears the AppResourceLoader
 * singletons and launches Game. Most tests call init() first, because it sends INIT, waits until
 * the page and invite_id are in place, and sets the view field that call() needs. call() runs one
 * page request and then one main-looper task; waitFor() polls for slower, server-bound work.
 */
package jp.dorravel.novel.famille.app.activity;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.lorsabex.famille.gulu.R;

import gameserver.GameServer;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import jp.dorravel.common.client.AppResourceLoader;
import jp.dorravel.common.webkit.JsView;
import jp.dorravel.framework.maidengine.util.Storage;
import jp.dorravel.novel.famille.app.view.LoadingView;
import jp.dorravel.novel.famille.client.ad.FoxClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    /**
     * launchShowsTopPageAfterSplash expects the page's base URL to equal this, and purchase checks
     * build expected URLs from it, so it has to point at the server started in setUp and keep its
     * trailing slash.
     */
    private static final String SITE = "http://localhost:18080/";
    /**
     * Each test gets a new folder. Tests also write into it mid-run, for example by rewriting
     * index.html, to tell a fresh load of a page from an earlier one.
     */
    private File root;
    /**
     * Started in setUp and stopped in tearDown. getRequests() is the record that requested() and
     * pageReadsInfoAndKeepsValues search.
     */
    private GameServer server;
    private Game game;
    /**
     * Null until page() has run, which happens through init() or waitFor(this::loaded), so call()
     * must come after one of them.
     */
    private JsView view;

    @Before
    public void setUp() throws Exception {
        root = Files.createTempDirectory("site").toFile();
        write("index.html", "top");
        write("api/mypage.json", "{\"content\":{\"invite_id\":\"inv7\"}}");
        // start() returns the server itself, so this one line both creates the server and starts
        // it.
        server = new GameServer(root, GameServer.PORT).start();
        // each launch is a new process: no loader left over from an earlier test's application
        for (String name : new String[] {"mInstance", "mBackgroundInstance"}) {
            // getDeclaredField throws NoSuchFieldException if either field is renamed, so every
            // test would then fail here in setUp.
            Field field = AppResourceLoader.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // MAIN plus LAUNCHER makes the start look like a launch from the home screen.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() takes the activity through create, start and resume. The permission request and
        // the StartView that the first test inspects already exist when it returns.
        game = Robolectric.buildActivity(Game.class, launcher).setup().get();
    }

    @After
    public void tearDown() {
        // The server is built on the fixed GameServer.PORT, so it has to stop here or the next
        // test's server could not start on that port.
        server.stop();
    }

    /**
     * Creates any missing parent folders, so nested paths such as story/1/resource_list.json work.
     * It overwrites a file that already exists.
     */
    private void write(String path, String text) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    /** INIT as StartView sends it, then the top page and my page. */
    private void init() throws Exception {
        // The handler receives the enum's ordinal as the message what, so Game's handler and
        // MainActivity.Process have to keep the same order. The following loop drains pending
        // for-result starts, which lets purchase checks see only their own.
        game.handler.sendEmptyMessage(MainActivity.Process.INIT.ordinal());
        waitFor(this::loaded);
        while (shadowOf(game).getNextStartedActivityForResult() != null) ;
    }

    /**
     * Both halves are needed: a page in js_view, and invite_id saved from api/mypage.json.
     * Together they show that the my-page response has been handled too.
     */
    private boolean loaded() {
        return page() != null && PreferenceManager.getDefaultSharedPreferences(game).contains("invite_id");
    }

    private String page() {
        // js_view is looked up again on every call because it may not exist yet right after
        // launch.
        view = (JsView) game.findViewById(R.id.js_view);
        // Gives the data of the last loadDataWithBaseURL, or null when the view or such a load is
        // missing. It does not see loadUrl loads, which are checked through getLastLoadedUrl.
        return view == null || shadowOf(view).getLastLoadDataWithBaseURL() == null ? null
                : shadowOf(view).getLastLoadDataWithBaseURL().data;
    }

    /** The page's call; a call on the UI thread has run when this returns. */
    private String call(String uri) {
        // Running queued work first means the bridge sees state left by earlier calls.
        shadowOf(Looper.getMainLooper()).idle();
        String result = ((JsView.NativeBridge) shadowOf(view).getJavascriptInterface("jsview")).call(uri);
        // Runs only one task. A call that queues more work, such as starting players, needs an
        // extra idle(), as in pagePlaysSoundsAndSpeaks.
        shadowOf(Looper.getMainLooper()).runOneTask();
        return result;
    }

    /**
     * Polls every 20 ms and idles the main looper between checks, so that UI work posted by server
     * responses can run. After ten seconds the last assertTrue fails the test instead of letting
     * it hang.
     */
    private void waitFor(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    private boolean requested(String path) {
        // The added space makes requested("/") match only a request for the root.
        // "/api/mypage.json" is followed by "a", not a space, so it does not match. This relies on
        // the record putting a space after each path.
        return server.getRequests().toString().contains(path + " ");
    }

    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(text)) return true;
        }
        return false;
    }

    private Intent started() {
        // Each call removes one intent from the queue, so the checks have to follow the order in
        // which the activities were started.
        return shadowOf(game).getNextStartedActivity();
    }

    @Test
    public void launchShowsTopPageAfterSplash() throws Exception {
        // The launch requests both permissions in one request, in this order.
        ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        game.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PERMISSION_GRANTED, PERMISSION_DENIED});
        // 0 and -1 are PERMISSION_GRANTED and PERMISSION_DENIED, kept in the order the permissions
        // were asked.
        assertArrayEquals(new int[] {0, -1}, Permission.getInstance().getResultList());
        assertTrue(logged("sendConversion default") && logged("sendStartSession"));
        // Preferences are new in every test, so 1 means exactly this launch was counted.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(game).getInt("launch_count", 0));
        // This is the line BannerAdService.process logs with the package name, so it shows the
        // launch called it.
        assertTrue(logged("process " + game.getPackageName()));

        StartView start = (StartView) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        // Robolectric never creates a real surface. Calling surfaceCreated on every registered
        // callback stands in for the surface appearing, which lets the splash go on to the top
        // page.
        for (SurfaceHolder.Callback c : shadowOf(start).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(shadowOf(start).getFakeSurfaceHolder());
        }
        waitFor(this::loaded);
        assertEquals("top", page());
        assertEquals(SITE, shadowOf(view).getLastLoadDataWithBaseURL().baseUrl);
        assertEquals("inv7", PreferenceManager.getDefaultSharedPreferences(game).getString("invite_id", null));
        assertEquals(View.GONE, game.findViewById(R.id.loading_view).getVisibility());
        // Both the top page and my page have to have been fetched from the server.
        assertTrue(requested("/") && requested("/api/mypage.json"));
    }

    @Test
    public void pageReadsInfoAndKeepsValues() throws Exception {
        // The token is stored under gcm_registrar before INIT so that the root request can carry
        // it. The check below expects the record entry "/ tok9".
        game.getSharedPreferences("gcm_registrar", 0).edit().putString("registration_id", "tok9").commit();
        init();
        assertTrue(server.getRequests().contains("/ tok9"));
        call("/native/set?key=k&value=v1");
        assertEquals("v1", call("/native/get?key=k"));
        // The bridge answers with strings, so the API version is compared as "5".
        assertEquals("5", call("/native/get_api_version"));
        assertEquals("tok9", call("/native/get_push_token"));
        String uuid = call("/native/get_uuid");
        // The plain auth info includes the UUID. The encrypted form must be non-empty and must not
        // show the UUID as plain text.
        assertTrue(call("/native/get_auth_info").contains(uuid));
        String encrypted = call("/native/get_encrypt_auth_info");
        assertFalse(encrypted.isEmpty() || encrypted.contains(uuid));
        assertTrue(call("/native/get_app_info").contains(game.getPackageName()));
        assertTrue(call("/native/get_build_info").contains(android.os.Build.MODEL));
    }

    @Test
    public void pageClearsCacheAndResources() throws Exception {
        init();
        call("/native/clear_cache");
        assertTrue(shadowOf(view).wasClearCacheCalled());
        // A file saved to the local cache before clear_resource must be gone afterwards, and a
        // toast must confirm it.
        Storage.saveLocalCache(game, "story/1.json", "{}");
        call("/native/clear_resource");
        assertFalse(Storage.hasLocalCache(game, "story/1.json"));
        assertEquals("Cache cleared.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pagePlaysSoundsAndSpeaks() throws Exception {
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every source gets a 1000 ms duration, so preparing any player succeeds. The listener
        // adds shadows in creation order: voice, then BGM, then sound effect, so index 1 is the
        // BGM player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        init();
        call("/native/play_voice?c=ren");
        call("/native/play_bgm?b=main");
        call("/native/play_se?s=btn_click");
        // Lets queued player work finish before the states are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, players.size());
        for (ShadowMediaPlayer player : players) assertEquals(State.STARTED, player.getState());
        call("/native/stop_bgm");
        // END is the state after release(), so stop_bgm releases the BGM player rather than only
        // pausing it.
        assertEquals(State.END, players.get(1).getState());
        // Unknown voice and sound effect names create no player and only log a failure, so the
        // count stays at 3.
        call("/native/play_voice?c=nobody");
        call("/native/play_se?s=nothing");
        assertEquals(3, players.size());
        assertTrue(logged("playing voice failed : nobody") && logged("playing se failed : nothing"));

        // speak plays voice v1 from the local cache, which shows up as the fourth player at index
        // 3, and toasts the message.
        Storage.saveLocalCache(game, "voice/v1.ogg", "ogg");
        call("/native/speak?m=hello&v=v1");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedCustomToast("hello", android.R.id.message));
        assertEquals(State.STARTED, players.get(3).getState());
        call("/native/toast?m=bye");
        assertTrue(ShadowToast.showedCustomToast("bye", android.R.id.message));
    }

    @Test
    public void pageNavigatesAndOpensOtherApps() throws Exception {
        init();
        // The server has no missing.html. The loading view must show while the page loads and hide
        // once the server's 404 body arrives.
        call("/native/reload?p=missing.html");
        assertEquals(View.VISIBLE, game.findViewById(R.id.loading_view).getVisibility());
        waitFor(() -> page().contains("404"));
        assertEquals(View.GONE, game.findViewById(R.id.loading_view).getVisibility());
        call("/native/go_top");
        waitFor(() -> "top".equals(page()));
        call("/native/show_option_menu");
        assertNotNull(shadowOf(game).getOptionsMenu());

        call("/native/go_platform_store");
        // go_platform_store opens the store details link for this app's own package.
        assertEquals("market://details?id=" + game.getPackageName(), started().getDataString());
        // The u parameter is URL-decoded before it is opened.
        call("/native/launch_external_browser?u=http%3A%2F%2Fexample.org%2F");
        assertEquals("http://example.org/", started().getDataString());
        // with no app for a link: the store URL, and a toast for the share apps
        shadowOf(game.getApplication()).checkActivities(true);
        // The registered intent has to match what the app builds (action, data and BROWSABLE
        // category), or the fallback would fail to resolve too.
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=x"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "store";
        info.activityInfo.name = "Store";
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(store, info);
        call("/native/launch_app?a=x%3A%2F%2Fopen&s=market%3A%2F%2Fdetails%3Fid%3Dx");
        assertEquals("market://details?id=x", started().getDataString());
        call("/native/share_twitter?m=hi");
        assertEquals("Twitter is not installed.", ShadowToast.getTextOfLatestToast());
        call("/native/share_line?m=hi");
        assertEquals("LINE is not installed.", ShadowToast.getTextOfLatestToast());
        // exit finishes the activity.
        call("/native/exit");
        assertTrue(game.isFinishing());
    }

    @Test
    public void purchaseAsksTheStoreAndGoesToCallback() throws Exception {
        init();
        // The callback URL is encoded because it carries its own ":" and "/".
        call("/native/purchase?p=gold&c=" + Uri.encode(SITE + "done.html"));
        call("/native/subscribe?p=silver&c=x");
        // Only the purchase started an activity for result. The subscribe call made right after it
        // started nothing.
        ShadowActivity.IntentForResult asked = shadowOf(game).getNextStartedActivityForResult();
        assertEquals("gold", asked.intent.getStringExtra("productId"));
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        String paid = "{\"productId\":\"gold\",\"purchaseState\":0}";
        // The result is delivered as the store's answer. Game must save the purchase JSON in
        // FoxClient's preferences and then load the callback URL.
        shadowOf(game).receiveResult(asked.intent, Activity.RESULT_OK,
                new Intent().putExtra("INAPP_PURCHASE_DATA", paid));
        assertEquals(paid, FoxClient.pref(game).getString(FoxClient.KEY_PREF_INAPP_PURCHASE_DATA, null));
        assertEquals(SITE + "done.html", shadowOf(view).getLastLoadedUrl());

        Thread.sleep(3000);
        call("/native/purchase_dummy?p=gold&c=" + Uri.encode(SITE + "done.html"));
        // SITE ends in "/", so the expected URL has "//native/purchase", followed by product_id
        // and the encoded callback_url.
        assertEquals(SITE + "/native/purchase?product_id=gold&callback_url="
                + Uri.encode(SITE + "done.html"), shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void movieAndStoryGoBackToTheirPage() throws Exception {
        write("back.html", "back");
        write("story/1.json", "{}");
        // Scenario 1's resource list names scenario 2 as next. The later check that /story/2.json
        // was requested shows the list was followed.
        write("story/1/resource_list.json", "{\"content\":{\"next_scenario_id_list\":[\"2\"]}}");
        init();
        // play_movie adds a VideoView as the last child of the content view. When the video
        // completes, it must remove the view and load the page given in r.
        call("/native/play_movie?v=op&r=back.html");
        ViewGroup content = (ViewGroup) game.findViewById(android.R.id.content);
        VideoView video = (VideoView) content.getChildAt(content.getChildCount() - 1);
        assertTrue(shadowOf(video).getVideoPath().endsWith("Application/video/op.mp4"));
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertNull(video.getParent());
        waitFor(() -> "back".equals(page()));

        // The new body tells the page loaded after the story apart from the first top page.
        write("index.html", "top again");
        // An empty r parameter sends the app back to the top page when the story is done.
        call("/native/start_story?s=1&r=");
        LoadingView loading = (LoadingView) game.findViewById(R.id.loading_view);
        assertTrue(loading.isVisible());
        // The loading view starts at 0% and must end at 100% with max 2, hidden, with the resource
        // list kept in the local cache.
        assertEquals("0%", loading.getProgressText().getText().toString());
        waitFor(() -> "top again".equals(page()) && requested("/story/2.json"));
        assertEquals("100%", loading.getProgressText().getText().toString());
        assertEquals(2, loading.getMax());
        assertFalse(loading.isVisible());
        assertTrue(Storage.hasLocalCache(game, "story/1/resource_list.json"));
    }
}
