/*
 * Checks that MTSDK init still succeeds when the network drops just after the handshake has
 * answered. The test waits until the handshake's reply is queued on the main looper, stops the
 * server, then waits for the init callback and for the SDK's background download to end. SUCCESS,
 * an unchanged size for the archive placed beforehand and an unpacked main.html show that the
 * local archive was used and not replaced.
 */
package com.peltevan.mtsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import mtserver.MtSdkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MTSDKArchiveTest {

	@Test
	public void theLocalArchiveServesOnceWhenTheNetworkDropsAfterTheHandshake() throws Exception {
		MtSdkServer server = SdkRun.server();
		Activity activity = Robolectric.setupActivity(Activity.class);
		File zip = SdkRun.serversZipInPlace();
		long size = zip.length();
		MTSDK.init(activity, SdkRun.PID, SdkRun.KEY, "ch1", "site1", "1.0", SdkRun.RUN);
		shadowOf(Looper.getMainLooper()).idle();
		// the handshake's answer is on its way to the main thread when the network drops
		long end = System.currentTimeMillis() + 10000;
		// isIdle turns false once the handshake's answer is posted to the main looper; the loop
		// gives up after 10 seconds.
		while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		server.stop();
		SdkRun.await(() -> SdkRun.RUN.inited != null);
		// the SDK's download task has ended once a task queued after it has run
		new AsyncTask<Void, Void, Void>() {
			// The task does nothing; execute runs tasks one after another, so get returns only
			// after the earlier download task has finished.
			protected Void doInBackground(Void... none) {
				return null;
			}
		}.execute().get(10, TimeUnit.SECONDS);
		assertEquals(MTSDKCallback.SUCCESS, (int) SdkRun.RUN.inited);
		// The same length shows the archive was not overwritten by a download.
		assertEquals(size, zip.length());
		assertTrue(new File(MTSDK.SDK_ROOT, "main.html").exists());
	}
}
