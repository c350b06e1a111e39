/*
 * Checks the SDK's start-up against a local server that knows one product id and key. A wrong key
 * and an unreachable server both end in the NOT_INITED code with the loading overlay hidden. A
 * local archive whose bytes don't match the server's is downloaded again and unpacked. The server
 * is started before and stopped after each test, and the test also stops and restarts it itself to
 * cut the network.
 */
package com.peltevan.mtsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.lorsabex.famille.gulu.R;
import com.peltevan.utils.Utils;

import java.io.File;
import java.nio.file.Files;

import mtserver.MtSdkServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MTSDKInitTest {
	private MtSdkServer server;

	@Before
	public void setUp() throws Exception {
		server = SdkRun.server();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void initRefusesAWrongKeyThenReplacesAStaleZip() throws Exception {
		Activity activity = Robolectric.setupActivity(Activity.class);
		SdkRun run = SdkRun.RUN;
		MTSDK.init(activity, SdkRun.PID, "wrong", "ch1", "site1", "1.0", run);
		// The overlay is the loading animation's parent view; it is already visible right after
		// init is called, before the server has answered.
		View hug = (View) activity.findViewById(R.id.loading_animation).getParent();
		assertEquals(View.VISIBLE, hug.getVisibility());
		SdkRun.await(() -> run.inited != null);
		assertEquals(MTSDKCallback.NOT_INITED, (int) run.inited);
		assertEquals(View.GONE, hug.getVisibility());
		// no network: refused too, and the overlay goes
		server.stop();
		assertEquals(MTSDKCallback.NOT_INITED, (int) run.init(activity, SdkRun.KEY));
		assertEquals(View.GONE, hug.getVisibility());
		server = SdkRun.server();

		File zip = new File(MTSDK.SDK_ZIP);
		zip.getParentFile().mkdirs();
		// A file at the SDK zip's path with arbitrary bytes, so its MD5 can't match the server's
		// and init must fetch the server's archive.
		Files.write(zip.toPath(), "stale".getBytes());
		assertEquals(0, (int) run.init(activity, SdkRun.KEY));
		SdkRun.await(() -> hug.getVisibility() == View.GONE);
		assertTrue(server.getRequests().contains("/2.0.0.1.zip"));
		// After unpacking, the SDK root holds ten entries, and main.html matches the server's copy
		// by MD5.
		assertEquals(10, new File(MTSDK.SDK_ROOT).list().length);
		assertEquals(Utils.getFileMD5(new File(MtSdkServer.PAGES, "main.html")),
				Utils.getFileMD5(new File(MTSDK.SDK_ROOT, "main.html")));
	}
}
