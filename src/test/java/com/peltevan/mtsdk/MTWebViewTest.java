/*
 * Drives the SDK's web page activity through its JavaScript bridge, calling the bridge's methods
 * directly as the page would and reading the last URL the WebView loaded to see what the activity
 * answered. Each test starts a fresh server and a game activity with the SDK inited by
 * SdkRun.ready. MTSDK.show then starts the page from that activity, and open builds the MTWebView
 * from the started intent. Login tokens come from SdkRun.token so they decrypt on the device, and
 * the shared RUN callback records what the SDK reports back to the game.
 */
package com.peltevan.mtsdk;

import static com.peltevan.mtsdk.SdkRun.RUN;
import static com.peltevan.mtsdk.SdkRun.bridge;
import static com.peltevan.mtsdk.SdkRun.open;
import static com.peltevan.mtsdk.SdkRun.ready;
import static com.peltevan.mtsdk.SdkRun.token;
import static com.peltevan.mtsdk.SdkRun.url;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Base64;
import android.view.View;

import com.peltevan.utils.Utils;

import mtserver.MtSdkServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MTWebViewTest {
	/**
	 * A successful login reply; its data fields reappear in the bridge's getUserInfo, with
	 * bindmobile as phone and bindemail as mail.
	 */
	static final String USER = "{\"code\":0,\"data\":{\"lk\":\"lk1\",\"bk\":\"bk1\",\"uid\":\"u1\","
			+ "\"nickname\":\"nick\",\"bindmobile\":\"138\",\"bindemail\":\"a@b.c\"}}";
	private MtSdkServer server;
	private Activity game;

	@Before
	public void setUp() throws Exception {
		server = SdkRun.server();
		game = ready(server);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * MTSDK.show must come first: open reads the intent the game activity started, and there is
	 * none before show.
	 */
	private MTWebView show() {
		MTSDK.show();
		return open(game);
	}

	@Test
	public void showOpensMainForNobodyAndTheUserCentreWhenLoggedIn() throws Exception {
		// MTSDK.INSTANCE is static and outlives each test, so every test sets the login state it
		// needs before anything else.
		MTSDK.logout();
		MTWebView web = show();
		assertEquals(MTWebView.MAIN, url(web));
		// A successful login on the first page makes the next show pick the user centre instead of
		// main.
		bridge(web).onLogin(token(USER));
		web.finish();
		assertEquals(MTWebView.USER_CENTER, url(show()));
	}

	@Test
	public void loginFillsTheUserShowsErrorsAndCallsBack() throws Exception {
		MTSDK.logout();
		MTWebView web = show();
		MTWebView.JavascriptBridge bridge = bridge(web);
		// Codes 90001 and -11 map to fixed messages. Any other code shows the server's msg written
		// as a double-quoted JS string, so its inner quotes are escaped: it's "off" becomes "it's
		// \"off\"". No error code logs the user in.
		bridge.onLogin(token("{\"code\":90001}"));
		assertEquals("javascript:showError('用户名或密码错误')", url(web));
		bridge.onLogin(token("{\"code\":-11}"));
		assertEquals("javascript:showError('游客身份已被绑定会员')", url(web));
		bridge.onLogin(token("{\"code\":5,\"msg\":\"it's \\\"off\\\"\"}"));
		assertEquals("javascript:showError(\"it's \\\"off\\\"\")", url(web));
		assertFalse(MTSDK.isLogged());

		bridge.onLogin(token(USER));
		// A good login first loads the account-loading page; the game's onLogin gets lk only after
		// the page calls AccountLoaded, which also shows the float button and closes the page.
		assertEquals(MTWebView.ACCOUNT_LOADING, url(web));
		JSONObject user = new JSONObject(bridge.getUserInfo());
		assertEquals("lk1 bk1 u1 nick 138 a@b.c", user.getString("lk") + " " + user.getString("bk") + " "
				+ user.getString("uid") + " " + user.getString("nickname") + " " + user.getString("phone") + " "
				+ user.getString("mail"));
		assertEquals(token(USER), bridge.getLoginToken());
		assertEquals("lk1", bridge.GetLkFromLoginToken());
		bridge.AccountLoaded();
		SdkRun.await(() -> "lk1".equals(RUN.lk));
		assertEquals(View.VISIBLE, MTSDK.INSTANCE.floatButton.getVisibility());
		assertTrue(web.isFinishing());

		// After logout a new login replaces the stored token, so the lk read back from it changes
		// to lk2.
		MTSDK.logout();
		bridge = bridge(show());
		bridge.onLogin(token(USER.replace("lk1", "lk2")));
		assertEquals("lk2", bridge.GetLkFromLoginToken());
	}

	@Test
	public void buyOpensThePayPageAndEveryPayWayAnswersUnpaid() throws Exception {
		MTSDK.logout();
		// buy checks login before anything else: with no lk it only shows a toast and starts no
		// page.
		MTSDK.buy("s1", "p1", "gem", 60, "t1", "x", "http://n/");
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		MTSDK.INSTANCE.userInfo.setLk("lk1");
		// An lk with an empty uid sends the player to the bind-account page instead of paying.
		MTSDK.INSTANCE.userInfo.setUid("");
		MTSDK.buy("s1", "p1", "gem", 60, "t1", "x", "http://n/");
		MTWebView web = open(game);
		assertEquals(MTWebView.BIND_ACC, url(web));
		web.finish();
		MTSDK.INSTANCE.userInfo.setUid("u1");
		MTSDK.buy("s1", "p1", "gem", 60, "t1", "x", "http://n/");
		web = open(game);
		// With both set, the pay page gets the order fields as query parameters, notifyUrl
		// URL-encoded and price last.
		assertEquals(MTWebView.PAY + "?serverName=s1&productId=p1&productName=gem&tradeNo=t1&para=x"
				+ "&notifyUrl=http%3A%2F%2Fn%2F&price=60", url(web));

		MTWebView.JavascriptBridge bridge = bridge(web);
		String order = Base64.encodeToString("order-1".getBytes(), Base64.NO_WRAP);
		// cid 1 takes a Base64 trade number; the test waits for the toast that payment ends with
		// here, after which the page is told payFailed.
		bridge.pay("{\"cid\":1,\"data\":{\"pay_trade_no\":\"" + order + "\"}}");
		SdkRun.await(() -> "你已取消了本次订单的支付!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("javascript:payFailed()", url(web));
		// cid 3 needs the WX pay settings first; here it ends in a toast rather than a payment.
		MTSDK.setWXPayInfo("wx1", "wxkey", "partner1");
		bridge.pay("{\"cid\":3,\"data\":{\"pay_trade_no\":\"prepay-1\"}}");
		assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
		bridge.pay("{\"cid\":4,\"data\":{\"pay_trade_no\":\"tn-1\"}}");
		// cid 4 is checked only by the two log lines it leaves under the UPPayAssistEx tag.
		assertEquals(2, ShadowLog.getLogsForTag("UPPayAssistEx").size());

		// onBuyResult passes its number straight to the game's onBuy. An activity result with
		// pay_result cancel tells the page payFailed, while success reports 0 to onBuy and closes
		// the page.
		bridge.onBuyResult(7);
		assertEquals(7, (int) RUN.bought);
		web.onActivityResult(0, 0, new Intent().putExtra("pay_result", "cancel"));
		assertEquals("javascript:payFailed()", url(web));
		web.onActivityResult(0, 0, new Intent().putExtra("pay_result", "success"));
		assertEquals(0, (int) RUN.bought);
		assertTrue(web.isFinishing());
	}

	@Test
	public void signGettersGuidAndLogout() throws Exception {
		MTSDK.INSTANCE.userInfo.setLk("lk1");
		MTWebView web = show();
		MTWebView.JavascriptBridge bridge = bridge(web);
		// sign names the JS callback in success and answers with the fields plus timestamp and
		// signature. The signature is the MD5 of the remaining fields sorted by key and written as
		// key=value with no separators, followed by the user's lk:
		// a=1b=2merchant_name=mt_sdksignature_method=MD5timestamp=...lk1. success and type are
		// left out of it.
		bridge.sign("{\"success\":\"done\",\"type\":3,\"b\":\"2\",\"a\":\"1\"}");
		String call = url(web);
		assertTrue(call, call.startsWith("javascript:done({") && call.endsWith("});"));
		// Strips the call wrapper to get the JSON argument, and removes signature so it can be
		// compared with one computed from the rest.
		JSONObject signed = new JSONObject(call.substring("javascript:done(".length(), call.length() - 2));
		String signature = (String) signed.remove("signature");
		assertEquals(Utils.MD5("a=1b=2merchant_name=mt_sdksignature_method=MD5timestamp="
				+ signed.getString("timestamp") + "lk1"), signature);

		bridge.setAcc("acc1");
		bridge.setLt("5");
		assertEquals("acc1 5 " + SdkRun.PID + " ch1 1.0", bridge.getAcc() + " " + bridge.getLt() + " "
				+ bridge.getPid() + " " + bridge.getChannelId() + " " + bridge.getGameVersion());
		assertTrue(MTSDK.isGuest());
		// getGuid gives the same value on every call until clearGuid, after which a different one
		// is returned.
		String guid = bridge.getGuid();
		assertEquals(guid, bridge.getGuid());
		bridge.clearGuid();
		assertNotEquals(guid, bridge.getGuid());

		// The bridge's logout reaches the game's onLogout, clears the stored account, hides the
		// float button and closes the page.
		bridge.logout();
		SdkRun.await(() -> RUN.loggedOut);
		assertFalse(MTSDK.isLogged());
		assertEquals("", bridge.getAcc());
		assertEquals(View.INVISIBLE, MTSDK.INSTANCE.floatButton.getVisibility());
		assertTrue(web.isFinishing());
	}

	@Test
	public void theCodeOfANewSmsGoesToThePage() throws Exception {
		// Registers Inbox under the sms authority so the page's SMS observer has a message to
		// read.
		Robolectric.setupContentProvider(Inbox.class, "sms");
		MTSDK.show();
		ActivityController<MTWebView> page = Robolectric.buildActivity(MTWebView.class,
				shadowOf(game).getNextStartedActivity()).setup();
		MTWebView web = page.get();
		// A change on the inbox makes the page read the newest message and pass the code found in
		// its text to reciveSMS.
		web.getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
		assertEquals("javascript:reciveSMS('A1B2C3')", url(web));
		// a closed page no longer listens
		page.pause().stop().destroy();
		assertTrue(shadowOf(web.getContentResolver()).getContentObservers(Uri.parse("content://sms/")).isEmpty());
	}

	/** The phone's SMS inbox, holding one message from the SDK's maker. */
	public static class Inbox extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] projection, String where, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { "【示例公司】验证码 A1B2C3，5分钟内有效" });
			return cursor;
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String where, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
	}
}
