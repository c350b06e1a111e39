/*
 * Hosts the SDK's HTML pages in a full-screen WebView and exposes a JavaScript object named
 * Bridge, through which those pages read and write the shared MTSDK.INSTANCE user state, decrypt
 * login replies, sign requests and start payments. onCreate sets up the WebView and an SMS
 * observer, then reload picks the page: a buy page built from the "payInfo" intent extra, the bind
 * page for a user with an empty uid, MAIN when not logged in, and otherwise the static URL. Native
 * code reaches the page only through callJsFunc, which posts a "javascript:" load to the UI
 * thread. Payment results arrive through onActivityResult (also fed from onResume via
 * onWxPayBundle) or onPayResult, and end either in sdk.callback.onBuy plus finish, or in the
 * page's payFailed().
 */
package com.peltevan.mtsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.peltevan.utils.AESCrypt;
import com.peltevan.utils.Utils;
import com.peltevan.utils.alipay.AliPay;
import com.peltevan.utils.alipay.PayResult;
import com.peltevan.utils.alipay.PayResultCallBack;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.spec.SecretKeySpec;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "SetJavaScriptEnabled", "InlinedApi"})
public class MTWebView extends Activity implements View.OnTouchListener {
	protected final static String MAIN = "file://" + MTSDK.SDK_ROOT + "/main.html";
	protected final static String LOGIN = "file://" + MTSDK.SDK_ROOT + "/login.html";
	protected final static String USER_CENTER = "file://" + MTSDK.SDK_ROOT
			+ "/usercenter.html";
	protected final static String PAY = "file://" + MTSDK.SDK_ROOT + "/buy.html";
	protected final static String BIND_ACC = "file://" + MTSDK.SDK_ROOT
			+ "/toBindAcc.html";
	protected final static String SHARE = "file://" + MTSDK.SDK_ROOT + "/share.html";
	protected final static String BIND_REG = "file://" + MTSDK.SDK_ROOT
			+ "/reg_phone1.html?bind=1";

	protected final static String ACCOUNT_LOADING = "file://" + MTSDK.SDK_ROOT
			+ "/account_loading.html";
	protected final static String GULU_AUTH = "file://" + MTSDK.SDK_ROOT + "/gulu_auth.html";
	protected final static String GULU_NICKNAME = "file://" + MTSDK.SDK_ROOT
			+ "/type_gulunickname.html";
	// Static, so the value is shared by every instance and outlives finish. Bridge.logout resets
	// it to MAIN, and reload loads it only when there is no payInfo and MTSDK.isLogged() is true.
	protected static String URL = MAIN;

	private WebView webView;
	protected JavascriptBridge bridge;
	private MTSDK sdk = MTSDK.INSTANCE;
	// Static hand-off for a payment result. onResume passes it once to onActivityResult and then
	// clears it, so it must carry a "pay_result" string extra.
	public static Intent onWxPayBundle = null;
	// Created in the field initializer with this activity as context. onCreate registers it with
	// WXPAY_APPID before Bridge.pay can send requests through it.
	private final IWXAPI api = WXAPIFactory.createWXAPI(MTWebView.this, null);
	// Used by reload for a single load and then set to null, so any later reload takes the normal
	// page path.
	private Bundle payInfo;
	private View bgView;
	// The SMS content URI is both observed (onCreate) and queried (getSmsFromPhone).
	private Uri SMS_INBOX = Uri.parse("content://sms/");
	private Hug hug;
	private ContentObserver smsObserver;

	// For the back key the method returns false without calling super, so the activity's default
	// back handling is skipped. The screen closes only through Bridge.close, logout, AccountLoaded
	// or a successful payment.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.i("test", "onKeyDown KeyEvent.KEYCODE_BACK");
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.i("test", "webview Create url = " + URL);
		// 去掉信息栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Resources res = getResources();
		// The layout and the ids "bgView", "webview" and "root" are looked up by name in the host
		// app's package, so those resources must exist under exactly these names.
		setContentView(res.getIdentifier("mtweb_view", "layout", getPackageName()));
		
		// The layout workaround is applied on every device except those whose manufacturer string
		// is exactly "Xiaomi".
		if(!Build.MANUFACTURER.equals("Xiaomi")) {
			AndroidBug5497Workaround.assistActivity(this);
		}
		
		// The Handler is created on the thread running onCreate (the UI thread), so onChange and
		// the rescan it triggers run there after any change under the SMS URI, including
		// descendants.
		smsObserver = new ContentObserver(new Handler()) {
			@Override
			public void onChange(boolean selfChange) {
				super.onChange(selfChange);
				getSmsFromPhone();
			}
		};
		// Unregistered in onDestroy.
		getContentResolver().registerContentObserver(SMS_INBOX, true, smsObserver);

		hug = new Hug(this);

		bgView = findViewById(res.getIdentifier("bgView", "id", getPackageName()));
		// Touches on the background view go to onTouch, which hides the soft keyboard.
		bgView.setOnTouchListener(this);

		webView = (WebView) findViewById(res.getIdentifier("webview", "id",
				getPackageName()));
		bridge = new JavascriptBridge();
		webView.setWebViewClient(new WebClient());
		webView.getSettings().setJavaScriptEnabled(true);
		// 设置出现缩放工具
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setDatabaseEnabled(true);

		// WebView database storage goes into the app-private "database" directory.
		String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE)
				.getPath();
		webView.getSettings().setDatabasePath(dir);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setGeolocationEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.setWebChromeClient(new WebChromeClient());
		
		// Pages call the bridge as window.Bridge. These calls arrive on a WebView thread, not the
		// UI thread, which is why bridge methods that touch views post work through runOnUiThread.
		webView.addJavascriptInterface(bridge, "Bridge"); 
		webView.setBackgroundColor(0);
		api.registerApp(MTSDK.WXPAY_APPID);

		// Read before reload so the first page can be the buy page.
		this.payInfo = getIntent().getBundleExtra("payInfo");
		reload();
	}

	// Looks for messages from the last five minutes whose body contains a fixed text, takes only
	// the newest one, and hands the first run of six letters or digits to the page's reciveSMS.
	// Example: the body "code 12345678" yields reciveSMS('123456'), the first six characters of
	// the longer run.
	public void getSmsFromPhone() {
		ContentResolver cr = getContentResolver();
		String[] projection = new String[] { "body" };
		// 5 * 60 * 1000 = 300000 ms. It is compared with the provider's date column, which is in
		// epoch milliseconds like System.currentTimeMillis().
		String where = " body like '%示例公司%'" + " and date > "
				+ (System.currentTimeMillis() - 5 * 60 * 1000);

		Cursor cur = cr.query(SMS_INBOX, projection, where, null, "date desc");
		if (null == cur) {
			return;
		}
		if (cur.moveToNext()) {
			String body = cur.getString(cur.getColumnIndex("body"));
			Pattern pattern = Pattern.compile("[a-zA-Z0-9]{6}");
			Matcher matcher = pattern.matcher(body);
			if (matcher.find()) {
				String res = matcher.group();
				// The match holds only [a-zA-Z0-9], so it cannot end the single-quoted JavaScript
				// literal it is placed in.
				callJsFunc("reciveSMS('" + res + "')");
			}
		}
		cur.close();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the menu stays empty.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	// Any result carrying an Intent is handled, whatever requestCode and resultCode are; onResume
	// also calls this with zeros. "pay_result" is matched ignoring case: success reports SUCCESS
	// and closes, fail or cancel toast and call payFailed(), and any other value is ignored.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("test", "onActivityResult in");
		if (data != null) {
			String payResult = data.getExtras().getString("pay_result");
			System.out.println("pay_result:" + payResult);
			Log.i("test", "pay_result:" + payResult);
			if (payResult.equalsIgnoreCase("success")) {
				Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
				Log.i("test", "onActivityResult 支付成功");
				sdk.callback.onBuy(MTSDKCallback.SUCCESS);
				this.finish();
			} else if (payResult.equalsIgnoreCase("fail")) {
				Toast.makeText(this, "支付失败!", Toast.LENGTH_SHORT).show();
				callJsFunc("payFailed()");
			} else if (payResult.equalsIgnoreCase("cancel")) {
				Toast.makeText(this, "你已取消了本次订单的支付!", Toast.LENGTH_SHORT).show();
				callJsFunc("payFailed()");
			}
		}
	}

	// Picks and loads the page as described above. Any exception is printed and swallowed, leaving
	// the previous page in place.
	public void reload() {
		try {
			Log.i("test", "reload " + URL);
			Log.i("test", webView.getHeight() + "");
			Log.i("test", webView.getWidth() + "");
			if (this.payInfo != null) {
				// An empty uid marks a tourist (see getIsTourist), and tourists are sent to the
				// bind page instead of the buy page.
				if (sdk.userInfo.getUid().equals("")) {
					webView.loadUrl(BIND_ACC);
				} else {
					// Each string value is escaped with Uri.encode; price is an int and is
					// appended as is. Example: productName "Gold 10" becomes
					// "productName=Gold%2010".
					StringBuffer url = new StringBuffer(PAY).append("?");
					url.append("serverName=").append(Uri.encode(payInfo.getString("serverName")))
							.append("&");
					url.append("productId=").append(Uri.encode(payInfo.getString("productId")))
							.append("&");
					url.append("productName=").append(Uri.encode(payInfo.getString("productName")))
							.append("&");
					url.append("tradeNo=").append(Uri.encode(payInfo.getString("tradeNo"))).append("&");
					url.append("para=").append(Uri.encode(payInfo.getString("para"))).append("&");
					url.append("notifyUrl=").append(Uri.encode(payInfo.getString("notifyUrl")))
							.append("&");
					url.append("price=").append(payInfo.getInt("price"));
					webView.loadUrl(url.toString());
				}
				// Cleared in both branches, so the buy request is served only once.
				this.payInfo = null;
			} else {
				// When not logged in, MAIN is loaded whatever URL holds.
				if(!MTSDK.isLogged()){
					webView.loadUrl(MAIN);
				} else {
					webView.loadUrl(URL);
				}
			}
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	class WebClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			Log.i("test", "pageFinished ");
			// Runs after every finished page, so each page must define bridgeReady(); it is the
			// page's signal that Bridge calls can begin.
			callJsFunc("bridgeReady();");
			if (url.equals(MTWebView.USER_CENTER)) {
				callJsFunc("showBalance();");
			}
			System.out.println("===============" + url);
		}

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
        		SslError error) {
        	// Cancelling stops any load that has a certificate error.
        	handler.cancel();
        }

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
			Log.i("test", "load url: " + url);
		}
	}

	// func is appended to "javascript:" unchanged, so callers must pass a complete expression
	// whose arguments are valid JavaScript literals. The load is posted to the UI thread because
	// WebView must be driven from there, while bridge callers run on another thread.
	public void callJsFunc(final String func) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.i("test", "callJsFunc " + func);
				webView.loadUrl("javascript:" + func);
			}
		});
	}

	@Override
	public void finish() {
		// Every exit path (close, logout, payment success) goes through finish, so isShow is
		// always cleared before the activity goes away.
		sdk.isShow = false;
		super.finish();
	}

	@Override
	protected void onResume() {
		// The pending result is consumed before super.onResume and cleared right away, so it is
		// delivered at most once.
		if (onWxPayBundle != null) {
			this.onActivityResult(0, 0, onWxPayBundle);
			onWxPayBundle = null;
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate; without it the observer would outlive this
		// activity.
		getContentResolver().unregisterContentObserver(smsObserver);
		super.onDestroy();
	}

	// Also serves as the AliPay PayResultCallBack, so AliPay results return to onPayResult. Its
	// sdk field points to the same singleton as the outer one.
	class JavascriptBridge implements PayResultCallBack{
		private MTSDK sdk = MTSDK.INSTANCE;

		@JavascriptInterface
		public String getKeyBoardHeight() {
			Log.i("test", "getLoginToken");
			Resources res = getResources();
			View rootView = findViewById(res.getIdentifier("root","id",getPackageName()));
			// Returns the difference between the window root's height and the "root" view's height
			// as a string. Example: 1920 - 1100 gives "820".
			int heightDiff = rootView.getRootView().getHeight()
					- rootView.getHeight();
			return String.valueOf(heightDiff);
		}

		@JavascriptInterface
		public void AccountLoaded(){
			// On the UI thread it restores the float button, passes lk to the host's onLogin, then
			// closes, so the callback runs before the activity finishes.
			MTWebView.this.runOnUiThread(new Runnable() {
				public void run() {
					
					MTSDK.setFloatButtonVisable(sdk.isFloatBtnShow);
					
					MTSDK.INSTANCE.callback.onLogin(MTSDK.INSTANCE.userInfo.getLk());
					close();
				}
			});
		}
		@JavascriptInterface
		public void LogoutWithoutDelegate() {
			MTSDK.INSTANCE.logoutSDK(false);
		}

		@JavascriptInterface
		public String getLoginToken() {
			Log.i("test", "getLoginToken");
			return sdk.userInfo.getLoginToken();
		}

		@JavascriptInterface
		public String getGuluToken() {
			Log.i("test", "getGuluToken");
			return sdk.userInfo.getGuluguluToken();
		}

		/**
		 * Decrypts the stored login token the same way onLogin does: the AES key is the UTF-8
		 * bytes of Utils.MD5 of the device id, the token is Base64-decoded, decrypted with the
		 * fixed IV, and parsed as JSON. It returns data.lk. Decoding, crypto and JSON exceptions
		 * propagate to the JavaScript caller.
		 */
		@JavascriptInterface
		public String GetLkFromLoginToken() throws UnsupportedEncodingException,
				GeneralSecurityException, JSONException {
			Log.i("test", "GetLkFromLoginToken");
			String logininfo = sdk.userInfo.getLoginToken();
			String key = Utils.MD5(Utils.getDeviceId());
			// Must stay byte-for-byte equal to the IV in onLogin, because both decrypt tokens of
			// the same format.
			byte[] iv = new byte[] { (byte) 0xc8, (byte) 0xdd, (byte) 0xa2,
					(byte) 0x07, (byte) 0x22, (byte) 0x87, (byte) 0x16, (byte) 0xbe,
					(byte) 0x63, (byte) 0xb3, (byte) 0xba, (byte) 0xa7, (byte) 0x28,
					(byte) 0xdc, (byte) 0x52, (byte) 0xff };

			SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes("utf8"), "AES");
			byte[] value = Base64.decode(logininfo.getBytes(), Base64.DEFAULT);
			byte[] byte_data = AESCrypt.decrypt(secretKeySpec, iv, value);
			String result = new String(byte_data, "utf8");

			
			JSONObject json = new JSONObject(result);
			Log.i("test", "GetLkFromLoginToken end");
			return json.getJSONObject("data").getString("lk");
		}

		@JavascriptInterface
		public String getIMSI() {
			return Utils.getDeviceId();
		}

		@JavascriptInterface
		public String getIMEI() {
			// Returns the same device id as getIMSI.
			return Utils.getDeviceId();
		}

		@JavascriptInterface
		public String getPlatform() {
			return "android";
		}

		@JavascriptInterface
		public String getChannelId() {
			return sdk.mtAppChannel;
		}

		@JavascriptInterface
		public String getPid() {
			return sdk.mtAppid;
		}

		@JavascriptInterface
		public String getUserInfo() {
			return sdk.userInfo.toJSON();
		}

		@JavascriptInterface
		public String getRid() {
			return sdk.userInfo.getRid();
		}

		@JavascriptInterface
		public String getIk() {
			return sdk.userInfo.getIk();
		}

		@JavascriptInterface
		public String getLk() {
			return sdk.userInfo.getLk();
		}

		@JavascriptInterface
		public String getBk() {
			return sdk.userInfo.getBk();
		}

		@JavascriptInterface
		public String getAcc() {
			return sdk.userInfo.getAcc();
		}

		@JavascriptInterface
		public String getPwd() {
			return sdk.userInfo.getPwd();
		}

		@JavascriptInterface
		public String getLt() {
			return sdk.userInfo.getLt();
		}

		@JavascriptInterface
		public String getGuid() {
			return Utils.getGuid(MTWebView.this, sdk.mtAppChannel);
		}

		@JavascriptInterface
		public String getPhone() {
			return sdk.userInfo.getPhone();
		}

		@JavascriptInterface
		public String getNickName() {
			return sdk.userInfo.getNickname();
		}

		@JavascriptInterface
		public String getBalance() {
			return sdk.userInfo.getBalance();
		}

		@JavascriptInterface
		public String getFromSite() {
			return sdk.userInfo.getFromSite();
		}

		@JavascriptInterface
		public String getIsTourist() {
			// Answers with the strings "true" or "false", not a boolean, so the page must compare
			// strings.
			return sdk.userInfo.getUid().equals("") ? "true" : "false";
		}

		@JavascriptInterface
		public String getGameVersion() {
			return sdk.gameVersion;
		}

		@JavascriptInterface
		public String getIp() {
			return Utils.getLocalIpAddress();
		}

		@JavascriptInterface
		public void close() {
			MTWebView.this.runOnUiThread(new Runnable() {
				public void run() {
					finish();
				}
			});
		}

		@JavascriptInterface
		public void clearGuid() {
			Utils.clearGuid(MTWebView.this, sdk.mtAppChannel);
		}

		@JavascriptInterface
		public void showHug(final String visiable ) {

			MTWebView.this.runOnUiThread(new Runnable() {
				public void run() {
					// Only "true", in any letter case, shows the view; null or any other text
					// hides it.
					boolean vis = Boolean.parseBoolean(visiable);
					
					if(vis){
						hug.show();
					} else {
						hug.hide();
					}
				}
			});
		}

		@JavascriptInterface
		public void onLogin(String logininfo) throws UnsupportedEncodingException,
				GeneralSecurityException, JSONException {
			Log.i("test", "onLogin");
			if (!logininfo.equals("")) {
				sdk.userInfo.setLoginToken(logininfo);
			}
			
			final String key = Utils.MD5(Utils.getDeviceId());
			final byte[] iv = new byte[] { (byte) 0xc8, (byte) 0xdd, (byte) 0xa2,
					(byte) 0x07, (byte) 0x22, (byte) 0x87, (byte) 0x16, (byte) 0xbe,
					(byte) 0x63, (byte) 0xb3, (byte) 0xba, (byte) 0xa7, (byte) 0x28,
					(byte) 0xdc, (byte) 0x52, (byte) 0xff };

			SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes("utf8"), "AES");
			byte[] value = Base64.decode(logininfo.getBytes(), Base64.DEFAULT);
			byte[] byte_data = AESCrypt.decrypt(secretKeySpec, iv, value);
			String result = new String(byte_data, "utf8");

			JSONObject json = new JSONObject(result);
			int code = json.getInt("code");
			if (code == 90001) {
				callJsFunc("showError('用户名或密码错误')");
				sdk.userInfo.setLt("");
			} else if (code == -11) {
				callJsFunc("showError('游客身份已被绑定会员')");
				sdk.userInfo.setLt("");
			} else if (code != 0) {
				// the server message is passed as a quoted JS string literal
				callJsFunc("showError(" + JSONObject.quote(json.getString("msg")) + ")");
				sdk.userInfo.setLt("");
			} else {
				// Each getString throws if its key is missing, leaving the earlier fields set.
				// Example: a missing "bindemail" leaves lk, bk, uid, nickname and phone updated
				// but ACCOUNT_LOADING is not loaded.
				JSONObject data = json.getJSONObject("data");

				Log.i("test", "rid:" + sdk.userInfo.getRid());
				sdk.userInfo.setLk(data.getString("lk"));
				sdk.userInfo.setBk(data.getString("bk"));
				sdk.userInfo.setUid(data.getString("uid"));
				sdk.userInfo.setNickname(data.getString("nickname"));
				sdk.userInfo.setPhone(data.getString("bindmobile"));
				sdk.userInfo.setMail(data.getString("bindemail"));
				// 登录成功
				
				MTWebView.this.runOnUiThread(new Runnable() {
					public void run() {
						webView.loadUrl(ACCOUNT_LOADING);
					}
				});
				Log.i("test", "onLogin end");
			}
		}

		@JavascriptInterface
		public void setBk(String bk) {
			sdk.userInfo.setBk(bk);
		}

		@JavascriptInterface
		public void logout() {
			MTWebView.this.runOnUiThread(new Runnable() {
				// After MTSDK.logout, URL is reset so the next opening starts at MAIN.
				public void run() {
					MTSDK.logout();
					URL = MAIN;
					close();
				}
			});
		}

		@JavascriptInterface
		public void setPhone(String phone) {
			sdk.userInfo.setPhone(phone);
		}

		@JavascriptInterface
		public void setAcc(String acc) {
			sdk.userInfo.setAcc(acc);
		}

		@JavascriptInterface
		public void setPwd(String pwd) {
			sdk.userInfo.setPwd(pwd);
		}

		@JavascriptInterface
		public void setLt(String lt) {
			sdk.userInfo.setLt(lt);
		}

		@JavascriptInterface
		public void setBalance(String balance) {
			sdk.userInfo.setBalance(balance);
		}

		@JavascriptInterface
		public void setGuluToken(String guluToken) {
			Log.i("test", "setGuluToken");
			sdk.userInfo.setGuluguluToken(guluToken);
		}

		@JavascriptInterface
		public void setGuluNickName(String guluNickName) {
			Log.i("test", "setGuluNickName " + guluNickName);
			sdk.userInfo.setGuluNickName(guluNickName);
		}

		@JavascriptInterface
		public void setNickName(String nickName) {
			Log.i("test", "setNickName " + nickName);
			sdk.userInfo.setNickname(nickName);
		}

		@JavascriptInterface
		public void sign(String source) throws JSONException {

			System.out.println(source);

			JSONObject json = new JSONObject(source);
			String success = json.getString("success");
			int type = json.getInt("type");
			json.remove("success");
			json.remove("type");
			json.put("merchant_name", "mt_sdk");
			json.put("timestamp", (System.currentTimeMillis() / 1000) + "");
			json.put("signature_method", "MD5");
			// The signature is computed after the three fields are put, so they are part of the
			// signed text. It is added only afterwards, so it never signs itself.
			json.put("signature", sdkSignature(json, type));

			// toGetParam's output is only printed here.
			System.out.println(toGetParam(json));

			// success is inserted unquoted as the function to call, and the JSON text serves
			// directly as a JavaScript object literal.
			callJsFunc(success + "(" + json.toString() + ");");

		}

		@JavascriptInterface
		public void pay(String payInfo) throws JSONException {

			JSONObject json = new JSONObject(payInfo);
			JSONObject data = json.getJSONObject("data");
			int cid = json.getInt("cid");
			if (cid == 4) {// 银联
				String mMode = "00";
				
				// A return of -1 from startPay leads to the plugin install prompt instead. Plugin
				// results come back through onActivityResult.
				if(UPPayAssistEx.startPay(MTWebView.this, null, null, data.getString("pay_trade_no"), mMode) == -1) {
					UPPayAssistEx.installUPPayPlugin(MTWebView.this);
				}
				
			} else if (cid == 3) {// 微信
				if (MTSDK.WXPAY_APPID == null || MTSDK.WXPAY_APPID.equals("")) {
					Toast.makeText(MTWebView.this, "微信支付未设置appid", Toast.LENGTH_SHORT).show();
				} else if (MTSDK.WXPAY_APPKEY == null
						|| MTSDK.WXPAY_APPKEY.equals("")) {
					Toast.makeText(MTWebView.this, "微信支付未设置app_key", Toast.LENGTH_SHORT).show();
				} else {
					// The nonce is the MD5 of a random int from 0 to 9999.
					String nonceStr = Utils.MD5(String.valueOf(new Random()
							.nextInt(10000)));
					final PayReq request = new PayReq();
					request.appId = MTSDK.WXPAY_APPID;
					request.partnerId = MTSDK.WXPAY_PARTNERID;
					request.prepayId = data.getString("pay_trade_no");
					request.packageValue = "Sign=WXPay";
					request.nonceStr = nonceStr;
					request.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);

					// The names are already in ascending order and genAppSign does not sort, so
					// this insertion order is the signed order and must be kept.
					List<NameValuePair> signParams = new LinkedList<NameValuePair>();
					signParams.add(new BasicNameValuePair("appid", request.appId));
					signParams.add(new BasicNameValuePair("noncestr", request.nonceStr));
					signParams.add(new BasicNameValuePair("package",
							request.packageValue));
					signParams.add(new BasicNameValuePair("partnerid", request.partnerId));
					signParams.add(new BasicNameValuePair("prepayid", request.prepayId));
					signParams.add(new BasicNameValuePair("timestamp", request.timeStamp));

					request.sign = genAppSign(signParams);
					MTWebView.this.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// A false from sendReq is reported as the app not being installed.
							if (!api.sendReq(request)) {
								Toast.makeText(MTWebView.this, "请先安装微信", Toast.LENGTH_SHORT).show();
							}
						}
					});
					
				}
			} else if (cid == 1) {
				// Here pay_trade_no holds Base64 text; the decoded bytes read as UTF-8 are the
				// order string passed to AliPay.
				byte[] value = Base64.decode(data.getString("pay_trade_no"),
						Base64.DEFAULT);

				String payinfo = null;
				try {
					payinfo = new String(value, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				System.out.println(payinfo);
				new AliPay(MTWebView.this, payinfo, this);
			}

		}

		/**
		 * Joins the pairs in list order as name=value&, appends key=WXPAY_APPKEY, and returns the
		 * upper-cased MD5. Example:
		 * "appid=A&noncestr=N&package=Sign=WXPay&partnerid=P&prepayid=R&timestamp=T&key=K".
		 */
		private String genAppSign(List<NameValuePair> params) {
			StringBuilder sb = new StringBuilder();

			for (int i = 0; i < params.size(); i++) {
				sb.append(params.get(i).getName());
				sb.append('=');
				sb.append(params.get(i).getValue());
				sb.append('&');
			}
			sb.append("key=");
			sb.append(MTSDK.WXPAY_APPKEY);

			return Utils.MD5(sb.toString()).toUpperCase();
		}

		@JavascriptInterface
		public void onBuyResult(int code) {
			Log.i("test", "onBuyResult " + code);
			sdk.callback.onBuy(code);
		}

		@JavascriptInterface
		public void hideKeyboard() {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden only when the input method is active, using the window token
			// of the focused view.
			if (inputMethodManager.isActive()) {
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), 0);
			}
		}

		@JavascriptInterface
		public String getVersion() {
			// Fixed version string reported to the page.
			return "2.0.0.1";
		}

		@JavascriptInterface
		public void onKeyPress(int keycode) {
			System.out.println(keycode);
		}

		@JavascriptInterface
		public String getIsGuluguluInstall() {
			// Always answers "false".
			return "false";
		}

		/**
		 * Sorts the keys in natural String order, joins them as key=value with no separators,
		 * appends ik for type 1, ik then bk for type 2, lk for type 3 and nothing for other types,
		 * and returns the MD5. Example: {b:"2", a:"1"} with type 3 and lk "L" signs "a=1b=2L".
		 * getString turns numbers into text.
		 */
		private String sdkSignature(JSONObject json, int type) throws JSONException {
			ArrayList<String> keys = new ArrayList<String>();
			Iterator<String> keyset = json.keys();
			do {
				keys.add(keyset.next());
			} while (keyset.hasNext());

			Collections.sort(keys);
			StringBuffer buffer = new StringBuffer();
			for (String key : keys) {
				buffer.append(key).append("=").append(json.getString(key));
			}
			switch (type) {
			case 1:
				buffer.append(sdk.userInfo.getIk());
				break;
			case 2:
				buffer.append(sdk.userInfo.getIk()).append(sdk.userInfo.getBk());
				break;
			case 3:
				buffer.append(sdk.userInfo.getLk());
				break;
			}
			return Utils.MD5(buffer.toString());
		}

		/**
		 * Joins key=value& in the JSON's own key order and drops the last character, the trailing
		 * '&'.
		 */
		private String toGetParam(JSONObject json) {
			StringBuffer buffer = new StringBuffer();
			Iterator<String> keys = json.keys();
			do {
				String key = keys.next();
				try {
					buffer.append(key).append("=").append(json.getString(key))
							.append("&");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} while (keys.hasNext());
			String getParam = buffer.toString();
			return getParam.substring(0, getParam.length() - 1);
		}

		@Override
		public void onPayResult(PayResult result, int payFlag) {
			String resultStatus = result.getResultStatus();
			if (TextUtils.equals(resultStatus, "9000")) {
				Toast.makeText(MTWebView.this, "支付成功", Toast.LENGTH_SHORT).show();
				sdk.callback.onBuy(MTSDKCallback.SUCCESS);
				finish();
			} else {
				// 判断resultStatus 为非“9000”则代表可能支付失败
				// “8000”代表支付结果还在等待确认
				if (TextUtils.equals(resultStatus, "8000")) {
					Toast.makeText(MTWebView.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

				} else {
					// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
					Toast.makeText(MTWebView.this, "你已取消了本次订单的支付!", Toast.LENGTH_SHORT)
							.show();
				}
				callJsFunc("payFailed()");
			}
		}

	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethodManager.isActive()) {
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), 0);
			return false;
		}
		return false;
	}
}
