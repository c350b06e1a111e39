/*
 * Shared helpers for the SDK's tests. One static callback object, RUN, records each SDK callback
 * in a field, and server() starts a server that accepts PID with KEY. Other helpers start an
 * inited game activity, open the SDK's page and reach its WebView and JavaScript bridge. Waiting
 * is done by polling with await, which also drains the main looper so that posted callbacks run.
 * MTSDK.INSTANCE persists across tests, so ready tells the first run by a null userInfo.
 */
package com.peltevan.mtsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;

import com.lorsabex.famille.gulu.R;
import com.peltevan.utils.Utils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import mtserver.MtSdkServer;

import org.robolectric.Robolectric;

/** The SDK's servers' stand-in, a game's activity and callback, and the page's part, for the SDK's tests. */
class SdkRun implements MTSDKCallback {
	static final String PID = "1001", KEY = "key-1001";
	static final SdkRun RUN = new SdkRun();
	static final byte[] IV = { (byte) 0xc8, (byte) 0xdd, (byte) 0xa2, 0x07, 0x22, (byte) 0x87, 0x16, (byte) 0xbe,
			0x63, (byte) 0xb3, (byte) 0xba, (byte) 0xa7, 0x28, (byte) 0xdc, 0x52, (byte) 0xff };
	/**
	 * Set by onInited on whatever thread the SDK calls back on and polled by await, hence
	 * volatile; null means no answer yet.
	 */
	volatile Integer inited;
	String lk;
	boolean loggedOut;
	Integer bought;

	static MtSdkServer server() throws Exception {
		return new MtSdkServer(Collections.singletonMap(PID, KEY)).start();
	}

	/** Runs the main looper until done says so (10 s at most). */
	static void await(Callable<Boolean> done) throws Exception {
		// Each round sleeps 20 ms and then idles the main looper so work posted from background
		// threads gets run; after 10 s the assert fails with "timed out".
		long end = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** MTSDK.init with this callback, until onInited. */
	Integer init(Activity activity, String key) throws Exception {
		// Cleared first so the code from an earlier init isn't taken as this call's answer.
		inited = null;
		MTSDK.init(activity, PID, key, "ch1", "site1", "1.0", this);
		await(() -> inited != null);
		return inited;
	}

	/**
	 * A game activity with the SDK inited on it; the first time the server's own zip is already in
	 * place, and is kept.
	 */
	static Activity ready(MtSdkServer server) throws Exception {
		Activity game = Robolectric.setupActivity(Activity.class);
		// A null userInfo marks the first ready in this process. Only then is the server's zip put
		// in place and init checked to send just Init and GetFileMd5V, with no zip download
		// because the MD5 matches.
		boolean first = MTSDK.INSTANCE.userInfo == null;
		if (first) {
			serversZipInPlace();
			server.getRequests().clear();
		}
		assertEquals(0, (int) RUN.init(game, KEY));
		if (first) {
			assertEquals(Arrays.asList("/mobile/Init", "/Upload/GetFileMd5V"), server.getRequests());
		}
		// isShow is reset so each test begins with no page marked as shown.
		MTSDK.INSTANCE.isShow = false;
		return game;
	}

	/** The servers' own pages zip as the SDK's local archive. */
	static File serversZipInPlace() throws Exception {
		File zip = new File(MTSDK.SDK_ZIP);
		zip.getParentFile().mkdirs();
		try (InputStream in = new URL("https://cdn.example/2.0.0.1.zip").openStream()) {
			Files.copy(in, zip.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return zip;
	}

	/** The SDK's page that the game's activity started. */
	static MTWebView open(Activity game) {
		// getNextStartedActivity takes the intent off the queue, so each started page can be
		// opened only once.
		Intent intent = shadowOf(game).getNextStartedActivity();
		return Robolectric.buildActivity(MTWebView.class, intent).setup().get();
	}

	static MTWebView.JavascriptBridge bridge(MTWebView web) {
		return (MTWebView.JavascriptBridge) shadowOf(webView(web)).getJavascriptInterface("Bridge");
	}

	static WebView webView(MTWebView web) {
		return (WebView) web.findViewById(R.id.webview);
	}

	static String url(MTWebView web) {
		// Idles first so loads posted to the main looper have run before the last loaded URL is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(webView(web)).getLastLoadedUrl();
	}

	/** Login info encrypted as the server does: AES/CBC, key MD5 of the device id, the fixed IV. */
	static String token(String json) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// The AES key is the UTF-8 bytes of the string Utils.MD5 returns for the device id.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Utils.MD5(Utils.getDeviceId()).getBytes("utf8"), "AES"),
				new IvParameterSpec(IV));
		// Base64 with NO_WRAP keeps the token on one line, the form the bridge's onLogin takes.
		return Base64.encodeToString(cipher.doFinal(json.getBytes("utf8")), Base64.NO_WRAP);
	}

	public void onInited(int code) { inited = code; }
	public void onLogin(String lk) { this.lk = lk; }
	public void onLogout() { loggedOut = true; }
	public void onBuy(int coins) { bought = coins; }
}
