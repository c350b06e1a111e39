/*
 * Holds the one SDK state object that host games use through static entry points. init sends a
 * signed init request, onResponse reads the reply, and ResourceDownload then reuses or fetches a
 * zip archive and unpacks it. Only after that does onInited mark the SDK inited. Until isinited is
 * true, buy, logout and the float button calls return at once, and the guest and login checks
 * return false. The loading overlay is shown while init runs and is hidden on every outcome
 * through runOnUiThread. MTWebView.URL is a shared static that is set before MTWebView is started.
 */
package com.peltevan.mtsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.peltevan.utils.HttpClientHelper;
import com.peltevan.utils.HttpResponseHandler;
import com.peltevan.utils.HttpUtil;
import com.peltevan.utils.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Locale;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MTSDK implements HttpResponseHandler {
	protected static final String VERSION = "2.0.0.1";
	public static String WXPAY_APPID = "";
	protected static String WXPAY_APPKEY = "";
	protected static String WXPAY_PARTNERID = "";
	protected static final String DOWNLOAD = Environment
			.getExternalStorageDirectory() + "/Download/";
	protected static final String SDK_ROOT = DOWNLOAD + "/MTSDK/";
	/**
	 * Local archive path, named after VERSION. The same string is passed to File and to
	 * Utils.unZip.
	 */
	protected static final String SDK_ZIP = DOWNLOAD + "/" + VERSION
			+ ".zip/";
	/**
	 * Eager singleton; the private constructor means every static entry point works on this one
	 * object.
	 */
	protected static final MTSDK INSTANCE = new MTSDK();

	protected Activity context;
	protected MTUserInfo userInfo;

	protected String gameVersion; //游戏版本号
	protected String mtAppid;
	protected String mtAppChannel;
	protected String mtAppKey;
	protected FloatButton floatButton;
	protected MTSDKCallback callback;
	/**
	 * Set to true before the web view activity is started. While it is true, later show and buy
	 * calls return without starting another activity.
	 */
	protected boolean isShow = false;
	protected boolean isFloatBtnShow = false;
	/**
	 * True from the moment the init request is sent until onResponse runs. Repeated init calls in
	 * that window send no second request.
	 */
	private boolean isHttpProcess = false;
	private Hug hug;
	/**
	 * Set only by onInited with SUCCESS, which happens after the archive has been unpacked, not
	 * when the server first answers.
	 */
	private boolean isinited = false;
	
	private MTSDK() {
		super();
	}

	public static void init(Activity activity, String mtAppid,
			String mtAppKey, String mtAppChannel, String fromSite,
			String gameVersion, MTSDKCallback callback) {
		Log.i("test", "initSDK go in 1");
		MTSDK.INSTANCE.initSDK(activity, mtAppid, mtAppKey, mtAppChannel,
				fromSite, gameVersion, callback);
	}

	private void initSDK(Activity activity, String mtAppid, String mtAppKey,
			String mtAppChannel, String fromSite, String gameVersion,
			MTSDKCallback callback) {
		Log.i("test", "initSDK go in 2");
		// A different activity gets a new FloatButton and a new Hug, because both are attached to
		// one activity's content. The same activity keeps its existing views.
		if (this.context != activity) {
			floatButton = new FloatButton(activity);
			hug = new Hug(activity);
		}
		Log.i("test", "sdk init");
		this.context = activity;
		// If init already succeeded, this call's callback gets SUCCESS again. If a request is
		// still pending, the call returns silently and its callback is not stored.
		if(isinited || isHttpProcess)
		{
			if(callback != null && isinited)
				callback.onInited(MTSDKCallback.SUCCESS);
			return;
		}
		// A non-empty "channel" from the SDK config file overrides the mtAppChannel passed in by
		// the caller.
		String distributionKey = getDistributionKey(activity);
		Log.i("MTSDK", "distributionKey: " + distributionKey);
		if (!TextUtils.isEmpty(distributionKey)) {
			mtAppChannel = distributionKey;
		}

		userInfo = new MTUserInfo(activity);
		userInfo.setFromSite(fromSite);
		this.mtAppid = mtAppid;
		this.mtAppChannel = mtAppChannel;
		this.mtAppKey = mtAppKey;
		this.gameVersion = gameVersion;
		this.callback = callback;
		// Unix time in seconds. It is used both as a query value and inside the signature.
		String timestamp = System.currentTimeMillis() / 1000 + "";
		StringBuffer str = new StringBuffer(
				"https://auth.example/mobile/Init?");
		str.append("rid=").append(userInfo.getRid()).append("&");
		str.append("timestamp=").append(timestamp).append("&");
		str.append("pid=").append(mtAppid).append("&");
		str.append("version=").append(VERSION).append("&");
		str.append("app_version=").append(gameVersion).append("&");
		str.append("app_channel=").append(mtAppChannel).append("&");
		// The signature is the MD5 of rid, timestamp and app key joined with no separator, so the
		// key itself never appears in the query. rid is a fresh UUID for each MTUserInfo, so every
		// init signs with a new rid.
		str.append("sign=").append(
				Utils.MD5(userInfo.getRid() + timestamp + mtAppKey));
		HttpUtil.get(str.toString(), MTSDK.this);
		isHttpProcess = true;
		// The overlay stays up through the response and the download. Every outcome of onResponse
		// and download hides it again.
		hugVisible(true);
		
	}

	/**
	 * Returns "" when the config cannot be parsed or has no "channel" key, because getString
	 * throws JSONException for a missing key.
	 */
	private String getDistributionKey(Context context) {
		JSONObject config;
		String distributionKey = "";
		try {
			config = new JSONObject(Utils.readSDKConfig(context));
			distributionKey = config.getString("channel");
		} catch (JSONException e) {
			Log.d("MTSDK", "read config error.");
			distributionKey = "";
		}
		return distributionKey;
	}

	public static void show() {
		Log.i("test", "sdk show");
		MTSDK.INSTANCE.showSDK(MTWebView.USER_CENTER);
	}

	/**
	 * Acts only when the launching intent's scheme equals mtAppid, so init must already have run.
	 * The activity is finished and the intent's data is cleared before the Uri is handed on, so
	 * the same intent is not processed twice.
	 */
	protected static void authorizationLogin(Activity activity) {
		Intent intent = activity.getIntent();
		Log.i("test",
				"sdk authLogin " + intent.getScheme());
		if (intent.getScheme() == null
				|| !intent.getScheme().equals(MTSDK.INSTANCE.mtAppid))
			return;
		activity.finish();
		Log.i("test",
				"sdk getauthscheme");
		Uri uri = intent.getData();
		intent.setData(null);
		MTSDK.INSTANCE.authorizationLogin(uri);
	}

	protected static void show(String url) {

		MTSDK.INSTANCE.showSDK(url);
	}

	private void authorizationLogin(Uri uri) {

		Intent intent = new Intent(this.context, MTWebView.class);
		intent.setData(uri);
		Log.i("test", "sdk authorizationLogin " + uri.toString());
		this.context.startActivity(intent);
	}

	/**
	 * Stores the URL in the shared MTWebView.URL rather than in the intent.
	 */
	private void showSDK(String url) {

		if (isShow)
			return;
		isShow = true;
		MTWebView.URL = url;
		Intent intent = new Intent(this.context, MTWebView.class);

		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		context.startActivity(intent);
	}

	public static void setFloatButtonVisable(boolean visable) {
		INSTANCE.setFloatButtonVisableSDK(visable);
	}

	private void setFloatButtonVisableSDK(boolean visable) {
		// Does nothing until init succeeds and lk is set. The button shows only when the caller
		// asks for it and the init reply enabled it (app_an == 1); every other case hides it.
		if(!isinited || userInfo.getLk().equals(""))return;
		if (visable && isFloatBtnShow) {
			floatButton.setVisibility(View.VISIBLE);
		} else {
			floatButton.setVisibility(View.INVISIBLE);
		}
	}

	public static boolean isGuest() {

		return MTSDK.INSTANCE.isGuestSDK();
	}

	protected boolean isGuestSDK() {
		// A guest is inited, has lt equal to "5" and has a non-empty lk.
		return isinited && userInfo.getLt().equals("5") && !userInfo.getLk().equals("");
	}

	public static void logout() {
		MTSDK.INSTANCE.logoutSDK(true);
	}

	/**
	 * Clears the login fields. The acc, lt and token setters also write the empty value through
	 * Utils.saveValue. MTWebView.URL is reset to LOGIN, so the next show opens the login page.
	 */
	protected void logoutSDK(boolean isCallback) {
		if(!isinited)return;
		userInfo.setAcc("");
		userInfo.setLt("");
		userInfo.setLk("");
		userInfo.setGuluguluToken("");
		userInfo.setLoginToken("");
		userInfo.setGuluNickName("");
		userInfo.setNickname("");
		
		this.floatButton.setVisibility(View.INVISIBLE);
		if (isCallback) {
			callback.onLogout();
		}
		MTWebView.URL = MTWebView.LOGIN;
	}

	public static boolean isLogged() {
		return MTSDK.INSTANCE.isLoggedSDK();
	}

	protected boolean isLoggedSDK() {
		return isinited && MTSDK.INSTANCE.userInfo.getLk() != null
				&& !MTSDK.INSTANCE.userInfo.getLk().equals("");
	}

	public static void buy(String serverName, String productId,
			String productName, int price, String tradeNo, String para,
			String notifyUrl) {
		MTSDK.INSTANCE.buySDK(serverName, productId, productName, price,
				tradeNo, para, notifyUrl);
	}

	/**
	 * Needs a successful init and a non-empty lk; without lk it only shows a short toast. All
	 * order details travel to MTWebView in one Bundle under "payInfo".
	 */
	private void buySDK(String serverName, String productId,
			String productName, int price, String tradeNo, String para,
			String notifyUrl) {
		if(!isinited)return;
		if (userInfo.getLk() == null || userInfo.getLk().equals("")) {
			Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
			return;
		}

		if (isShow)
			return;
		isShow = true;
		Intent intent = new Intent(this.context, MTWebView.class);
		Bundle bundle = new Bundle();
		bundle.putString("serverName", serverName);
		bundle.putString("productId", productId);
		bundle.putString("productName", productName);
		bundle.putString("tradeNo", tradeNo);
		bundle.putString("para", para);
		bundle.putString("notifyUrl", notifyUrl);
		bundle.putInt("price", price);
		intent.putExtra("payInfo", bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		context.startActivity(intent);
	}

	public static void setWXPayInfo(String appId, String appKey,
			String partnerId) {
		WXPAY_APPID = appId;
		WXPAY_APPKEY = appKey;
		WXPAY_PARTNERID = partnerId;
	}

	@Override
	public void onResponse(String path, int responseCode, String responseString)
			throws JSONException {
		// Cleared first, so that any outcome, including a JSONException thrown below, allows a
		// later init to send a new request.
		isHttpProcess = false;
		if (responseCode == 200) {
			JSONObject resultJson = new JSONObject(responseString);

			int code = resultJson.getInt("code");

			// On code 0 the SDK is not yet inited. It stores ik, reads app_an and starts the
			// download, and the download decides the final result.
			if (code == 0) {
				JSONObject dataJson = resultJson.getJSONObject("data");
				userInfo.setIk(resultJson.getJSONObject("data").getString("ik"));
				isFloatBtnShow = (dataJson.getInt("app_an") == 1) ? true : false;
				Log.i("test", "isFloatBtnShow "
						+ isFloatBtnShow + " " + dataJson.getInt("app_an"));
				new ResourceDownload().execute();
			} else {
				// This one server code also shows a toast before the failure is reported.
				if (code == -9989) {
					Toast.makeText(context, "系统版本需要升级", Toast.LENGTH_SHORT)
							.show();
				}
				if (callback != null)
				callback.onInited(MTSDKCallback.NOT_INITED);
				hugVisible(false);
			}
		} else {
			System.out.println("response:" + responseString);
			onInited(MTSDKCallback.NOT_INITED);
			hugVisible(false);
		}
	}

	/**
	 * Forwards the code to the host and sets isinited only on SUCCESS. When it is called from the
	 * download, the host callback runs on the background thread.
	 */
	private void onInited(final int code) {
		if (callback != null)
			callback.onInited(code);
		if (code == MTSDKCallback.SUCCESS)
			isinited = true ;
	}


	/**
	 * Goes through runOnUiThread because it is also called from doInBackground, which runs off the
	 * UI thread.
	 */
	private void hugVisible(final boolean visible) {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (visible) {
					hug.show();
				} else {
					hug.hide();
				}
			}
		});

	}

	/**
	 * Background task that makes sure the archive is unpacked under SDK_ROOT and then reports the
	 * init result. doInBackground returns the number of bytes downloaded, which is 0 when the
	 * local archive is reused.
	 */
	public class ResourceDownload extends AsyncTask<Void, Integer, Long> {
		private URL mUrl;
		private File mFile;
		private File sdkRoot;
		private final String TAG = "DownLoaderTask";
		private int mProgress = 0;
		private ProgressReportingOutputStream mOutputStream;

		public ResourceDownload() {
			try {
				// mkdir creates only the last folder, so this relies on the storage root already
				// existing.
				File sdc = new File(DOWNLOAD);
				if (!sdc.exists()) {
					sdc.mkdir();
				}
				mUrl = new URL("https://cdn.example/" + VERSION + ".zip");
				mFile = new File(SDK_ZIP);
				sdkRoot = new File(SDK_ROOT);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Long doInBackground(Void... params) {
			return download();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			System.out.println(Arrays.toString(values));
		}

		@Override
		protected void onPostExecute(Long bytesCopied) {
		}

		/**
		 * When the archive already exists, it is reused if the checksum request fails, returns a
		 * non-200 status or returns a matching MD5. Otherwise the archive is downloaded again. A
		 * fresh download counts as complete only when the bytes copied equal the server's
		 * Content-Length.
		 */
		private long download() {
			URLConnection connection = null;
			int bytesCopied = 0;
			try {
				// Reuse the local archive if its MD5 matches the server's
				if (mFile.exists()) {
					HttpGet httpRequest = new HttpGet(
							"https://cdn.example/Upload/GetFileMd5V?version="
									+ MTSDK.VERSION);
					try {
						org.apache.http.HttpResponse httpResponse = HttpClientHelper
								.getHttpClient().execute(httpRequest);
						int code = httpResponse.getStatusLine()
								.getStatusCode();
						if (code != 200) {
							Log.i("test",
									"sdk download fail , code is "
											+ code);
							unzipSdkAndSuccess();
							return 0;
						}
						String md51 = EntityUtils
								.toString(httpResponse.getEntity());
						// Upper-cased because equals is case-sensitive and the server's MD5 string
						// is compared as it arrives.
						String md52 = Utils.getFileMD5(mFile).toUpperCase(
								Locale.CHINESE);
						System.out.println("md51:" + md51);
						System.out.println("md52:" + md52);
						Log.i("test", "md52:" + md51);
						Log.i("test", "md52:" + md52);
						if (md51.equals(md52)) {
							unzipSdkAndSuccess();
							return 0;
						}
					} catch (Exception e) {
						unzipSdkAndSuccess();
						e.printStackTrace();
						return 0;
					}

				}
				connection = mUrl.openConnection();
				// URLConnection returns -1 when the length is unknown. The equality check below
				// then fails, so init reports NOT_INITED even after a full copy.
				int contentLength = connection.getContentLength();
				mFile.deleteOnExit();
				mOutputStream = new ProgressReportingOutputStream(mFile);
				// The first update carries [0, total]; later updates carry only the running byte
				// count.
				publishProgress(new Integer[] { 0, contentLength });
				bytesCopied = copy(connection.getInputStream(), mOutputStream);
				// For example, a 1048576-byte Content-Length and a copy that returns 1048576 leads
				// to unzip and SUCCESS. A read error at 524288 bytes makes copy return 524288, and
				// the result is NOT_INITED.
				if (bytesCopied == contentLength) {
					Log.e(TAG, "Download complete, length" + contentLength);
					unzipSdkAndSuccess();
				} else {
					onInited(MTSDKCallback.NOT_INITED);
				}
				mOutputStream.close();
				hugVisible(false);
			} catch (IOException e) {
				onInited(MTSDKCallback.NOT_INITED);
				hugVisible(false);
				e.printStackTrace();
				if (mOutputStream != null) {
					try {
						mOutputStream.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
			return bytesCopied;
		}

		/**
		 * Deletes the old SDK folder and recreates it before unpacking, so files from an earlier
		 * archive do not remain. The SDK is marked inited only after unZip returns.
		 */
		private void unzipSdkAndSuccess() {
			Utils.delete(sdkRoot);
			sdkRoot.mkdir();
			Utils.unZip(SDK_ZIP, SDK_ROOT);
			onInited(MTSDKCallback.SUCCESS);
			hugVisible(false);
		}

		/**
		 * Copies in 8 KiB chunks and returns the count so far. A read or write error is caught
		 * here, so the caller sees a short count instead of an exception. Both streams are closed
		 * in finally, which also closes the ProgressReportingOutputStream underneath.
		 */
		private int copy(InputStream input, OutputStream output) {
			byte[] buffer = new byte[8 * 1024];
			BufferedInputStream in = new BufferedInputStream(input,
					8 * 1024);
			BufferedOutputStream out = new BufferedOutputStream(output,
					8 * 1024);
			int count = 0, n = 0;
			try {
				while ((n = in.read(buffer, 0, 8 * 1024)) != -1) {
					out.write(buffer, 0, n);
					count += n;
				}
				out.flush();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return count;
		}

		/**
		 * Adds every chunk written to the file to mProgress and publishes the running total, which
		 * onProgressUpdate prints.
		 */
		private final class ProgressReportingOutputStream extends
				FileOutputStream {

			public ProgressReportingOutputStream(File file)
					throws FileNotFoundException {
				super(file);
			}

			@Override
			public void write(byte[] buffer, int byteOffset, int byteCount)
					throws IOException {
				super.write(buffer, byteOffset, byteCount);
				mProgress += byteCount;
				publishProgress(mProgress);
			}
		}

	}

}
