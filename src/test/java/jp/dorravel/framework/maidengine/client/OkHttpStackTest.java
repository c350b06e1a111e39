/*
 * Checks that OkHttpStack completes a request even when the calling thread is already interrupted,
 * and leaves the interrupt flag set. A GameServer on the fixed port serves one a.json from a temp
 * directory.
 */
package jp.dorravel.framework.maidengine.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.toolbox.HttpResponse;
import com.android.volley.toolbox.StringRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class OkHttpStackTest {

    @Test
    public void requestOnInterruptedDispatcherStillCompletes() throws Exception {
        File root = Files.createTempDirectory("site").toFile();
        Files.write(new File(root, "a.json").toPath(), "{}".getBytes("UTF-8"));
        GameServer server = new GameServer(root, GameServer.PORT).start();
        try {
            // Volley interrupts its dispatchers whenever JsViewNetworkClient starts the queue again
            Thread.currentThread().interrupt();
            // Null listeners are enough because executeRequest is called directly and nothing is
            // delivered through the request.
            HttpResponse response = new OkHttpStack().executeRequest(
                    new StringRequest("http://localhost:18080/a.json", null, null), new HashMap<String, String>());
            // Thread.interrupted both reads and clears the flag, so the test thread isn't left
            // interrupted for later tests.
            assertTrue(Thread.interrupted());
            assertEquals(200, response.getStatusCode());
            assertEquals("{}", new String(response.getContentBytes(), "UTF-8"));
        } finally {
            server.stop();
        }
    }
}
