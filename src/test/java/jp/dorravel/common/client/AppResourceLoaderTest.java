/*
 * Tests the app's resource loader against a GameServer serving files from a temp directory. It
 * covers saving the invite id from the my-page JSON, prefetching the next stories named in a
 * cached resource list, and the progress, success and error callbacks of single prefetches. Setup
 * points AppConfigConnector at the application and stores a push token under gcm_registrar, which
 * the server's request log shows next to each path. Fetches finish through the main looper, so
 * each test sleeps and idles it until the expected result appears or a time limit passes.
 */
package jp.dorravel.common.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import gameserver.GameServer;
import jp.dorravel.common.jni.AppConfigConnector;
import jp.dorravel.framework.maidengine.client.ResourceLoaderListener;
import jp.dorravel.framework.maidengine.client.ResourceLoaderRequest;
import jp.dorravel.framework.maidengine.util.Storage;
import jp.dorravel.novel.famille.client.AppResourceLoaderRequestFactoryImpl;

@RunWith(RobolectricTestRunner.class)
public class AppResourceLoaderTest {

    private Application app;
    private File root;
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppConfigConnector.getInstance().setContext(app);
        // The server logs each request as the path, a space and this token, which the later
        // contains("/... tok") checks rely on.
        app.getSharedPreferences("gcm_registrar", Context.MODE_PRIVATE).edit().putString("registration_id", "tok").commit();
        root = Files.createTempDirectory("site").toFile();
        server = new GameServer(root, GameServer.PORT).start();
    }

    @After
    public void tearDown() {
        // Stopped after every test so the next one can start a server on the same fixed port.
        server.stop();
    }

    /**
     * Writes body at path under the served root, creating folders and replacing any earlier file,
     * so a test can change what the server returns.
     */
    private void serve(String path, String body) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body.getBytes("UTF-8"));
    }

    private String inviteId() {
        return PreferenceManager.getDefaultSharedPreferences(app).getString("invite_id", null);
    }

    @Test
    public void saveInviteIdFromMyPage() throws Exception {
        AppResourceLoader loader = AppResourceLoader.getInstance(app);

        // no content: the loader's listener throws on the main thread and saves nothing
        serve("api/mypage.json", "{\"timestamp\":1}");
        // First round: a reply with a timestamp but no content.
        loader.requestSaveInviteId(new AppResourceLoaderRequestFactoryImpl().create(app));
        // The loop idles for the whole 5 s and leaves early only when the listener's
        // IllegalStateException surfaces from idle; reaching fail means that never happened.
        try {
            for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            fail("no content passed as success");
        } catch (IllegalStateException expected) {
        }
        // A failed round stores no invite id.
        assertNull(inviteId());

        serve("api/mypage.json", "{\"content\":{\"invite_id\":\"inv42\"}}");
        loader.requestSaveInviteId(new AppResourceLoaderRequestFactoryImpl().create(app));
        // Polls until the invite id appears or 5 s pass; the my-page reply is then also kept in
        // the local cache as mypage.json.
        for (long end = System.currentTimeMillis() + 5000; inviteId() == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("inv42", inviteId());
        assertTrue(Storage.slurpLocalCache(app, "mypage.json").contains("inv42"));
    }

    @Test
    public void prefetchNextStoriesFromCachedResourceList() throws Exception {
        // Only story 1's resource list is given, and from the cache rather than the server. It
        // names stories 2 and 3, so prefetch must fetch a story JSON and a resource list for each:
        // four files.
        Storage.saveLocalCache(app, "story/1/resource_list.json", "{\"content\":{\"next_scenario_id_list\":[\"2\",\"3\"]}}");
        String[] files = {"story/2.json", "story/2/resource_list.json", "story/3.json", "story/3/resource_list.json"};
        for (String f : files) {
            serve(f, "{\"file\":\"" + f + "\"}");
        }

        AppResourceLoader.getBackgroundInstance(app)
                .requestPrefetchResourceFromJsonFile(new AppResourceLoaderRequestFactoryImpl().create(app), "1");
        // Waits on the two resource lists; after that all four files must be cached with the
        // served bodies, and each request must have carried the token.
        for (long end = System.currentTimeMillis() + 5000; !Storage.hasLocalCache(app, files[3]) || !Storage.hasLocalCache(app, files[1]); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (String f : files) {
            assertEquals("{\"file\":\"" + f + "\"}", Storage.slurpLocalCache(app, f));
            assertTrue(server.getRequests().contains("/" + f + " tok"));
        }
    }

    @Test
    public void prefetchReportsProgressThenSuccessOrError() throws Exception {
        serve("story/4.json", "{}");
        serve("story/4/resource_list.json", "{}");
        serve("story/5.json", "{}");
        final List<String> events = new ArrayList<>();
        // Records callbacks in order as strings such as "1/2" or "success " plus the url.
        ResourceLoaderListener listener = new ResourceLoaderListener() {
            @Override
            public void onSuccess(String url) { events.add("success " + url); }
            @Override
            public void onError(String url) { events.add("error " + url); }
            @Override
            public void onProgress(int count, int max) { events.add(count + "/" + max); }
        };
        String site = AppConfigConnector.getInstance().getSiteUrl();
        // Two runs: story 4 has both files, story 5 lacks its resource list. Story 4 gives 1/2,
        // 2/2 and success with the story JSON url; story 5 gives 1/2 and then error with the url
        // that failed. So the wait is for 3 events after the first run and 5 after the second.
        for (int i = 0; i < 2; i++) {
            String id = String.valueOf(4 + i);
            ResourceLoaderRequest request = new AppResourceLoaderRequestFactoryImpl().create(app);
            request.setStoryId(id);
            request.setStoryJsonUrl(AppConfigConnector.getInstance().getStoryJsonUrl(id));
            request.setResourceListJsonUrl(AppConfigConnector.getInstance().getResourceListJsonUrl(id));
            // an unshared loader: the shared ones keep the context of the test that made them
            AppResourceLoader.create(app).requestPrefetchResource(request, listener);
            for (long end = System.currentTimeMillis() + 5000; events.size() < 3 + 2 * i; Thread.sleep(20)) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        assertEquals(Arrays.asList("1/2", "2/2", "success " + site + "story/4.json",
                "1/2", "error " + site + "story/5/resource_list.json"), events);
    }
}
