/*
 * The plug-in started the way its host starts it (run with `mvn -B -o test -Dtest=PluginExample`):
 * the host's part sets its activity, the init JSON and the app info, creates PluginApplication and
 * PluginEntry, and calls init(), login(), pay(PayInfo) and logout() against the SDK servers'
 * stand-in on this machine. Where the SDK's page would act (sign in, pay), the run plays the page
 * through the JavaScript interface the page's WebView registered. It prints what it reached.
 */

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;

import cn.peltevan.plugin.gulu.PluginApplication;
import cn.peltevan.plugin.gulu.PluginEntry;
import cn.peltevan.yesdk.YeSDK;
import cn.peltevan.yesdk.YeSDKApplication;
import cn.peltevan.yesdk.controllers.callback.YeSDKCallbackHelper;
import cn.peltevan.yesdk.controllers.entity.PayInfo;

import com.peltevan.mtsdk.MTWebView;
import com.peltevan.utils.Utils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import mtserver.MtSdkServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the plug-in's init, login, pay and logout under Robolectric against an MtSdkServer on this
 * machine, and prints the state each step leaves. runHost fills YeSDK with the host activity, the
 * init JSON and the app info, then creates PluginApplication and PluginEntry. After login and
 * after pay, the activity the plug-in started is taken from the activity's shadow and built as an
 * MTWebView. Its "Bridge" JavaScript interface is then invoked by reflection, as the page's script
 * would invoke it. The server stops in finally even when a step throws.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginExample {
    /**
     * The same id and key pair is given to the server in run and put into the init JSON as
     * mt_appid and mt_appkey.
     */
    private static final String PID = "10001";
    private static final String APP_KEY = "example-app-key";

    // The IV the SDK's page decrypts the sign-in answer with (see MTWebView's bridge).
    private static final byte[] LOGIN_IV = new byte[] { (byte) 0xc8, (byte) 0xdd, (byte) 0xa2,
            (byte) 0x07, (byte) 0x22, (byte) 0x87, (byte) 0x16, (byte) 0xbe, (byte) 0x63,
            (byte) 0xb3, (byte) 0xba, (byte) 0xa7, (byte) 0x28, (byte) 0xdc, (byte) 0x52,
            (byte) 0xff };

    /**
     * Set by runHost; openedPage reads it to ask the shadow which activity the plug-in started
     * next.
     */
    private Activity activity;

    @Test
    public void run() throws Exception {
        // App id to app key, the table MtSdkServer is built with.
        Map<String, String> apps = new HashMap<String, String>();
        apps.put(PID, APP_KEY);
        MtSdkServer server = new MtSdkServer(apps);
        server.start();
        try {
            runHost();
        } finally {
            server.stop();
        }
    }

    private void runHost() throws Exception {
        // The host's part: its activity, the plug-in's init JSON, its app info and server.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        YeSDK yesdk = YeSDK.getInstance();
        yesdk.setActivity(activity);
        yesdk.getInitInfo().setOfflineMode(false);
        yesdk.getInitInfo().setInitJsonObject(new JSONObject()
                .put("mt_appid", PID)
                .put("mt_appkey", APP_KEY)
                .put("wxpay_appid", "wx-example")
                .put("wxpay_appkey", "wx-example-key")
                .put("wxpay_partenrid", "1900000001")
                .put("fromsite", "example"));
        yesdk.getAppInfo().setYesdkExtra("example-channel");
        yesdk.getAppInfo().setVersionName("1.0.0");
        YeSDKApplication.getInstance().setYesdkServerUrl("http://localhost/yesdk/");

        // The application's onCreate runs before any PluginEntry call, in the order a host would
        // follow.
        new PluginApplication().onCreate();
        PluginEntry entry = new PluginEntry();

        entry.init();
        // init answers asynchronously, so this waits up to 30 s for the first recorded callback
        // and goes on even if none came.
        waitForRecorded(1, 30000);
        System.out.println("init: " + YeSDKCallbackHelper.getRecorded()
                + " errorCode=" + yesdk.getInitInfo().getErrorCode());

        entry.login();
        // Null when login started no activity; the sign-in is then not played at all.
        MTWebView page = openedPage("login");
        if (page != null) {
            // The page signs in with the answer of the SDK's account server, then its account
            // page reports it loaded (which closes the page).
            Object bridge = bridge(page);
            // The answer is encrypted with a key taken from this device's id, so the bridge must
            // see the same Utils.getDeviceId to read it back.
            call(bridge, "onLogin", loginAnswer("example-lk", "example-uid"));
            System.out.println("page after sign-in: " + lastUrl(page));
            call(bridge, "AccountLoaded");
            // Runs the work the bridge posted to the main looper before pay starts.
            shadowOf(Looper.getMainLooper()).idle();
        }

        PayInfo payInfo = new PayInfo();
        payInfo.setProductId("gem_60");
        payInfo.setProductName("60 gems");
        // 6.5 matches total_fee=6.50 in the trade string handed to the bridge below.
        payInfo.setProductPrice(6.5);
        payInfo.setYesdkOrderId("YE-0001");
        entry.pay(payInfo);
        page = openedPage("pay");
        if (page != null) {
            // The user picks Alipay on the page; the payment stand-in answers (unpaid), then the
            // page reports the result and closes.
            Object bridge = bridge(page);
            // pay_trade_no carries the order string in Base64 with NO_WRAP, so it holds no line
            // breaks; its out_trade_no repeats the YesdkOrderId set above.
            call(bridge, "pay", new JSONObject().put("cid", 1).put("data", new JSONObject()
                    .put("pay_trade_no", Base64.encodeToString(
                            "out_trade_no=YE-0001&total_fee=6.50".getBytes("utf-8"), Base64.NO_WRAP)))
                    .toString());
            // Waits up to 5 s for the first toast, idling the main looper every 50 ms, because the
            // payment answer shows up here as a toast.
            for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end
                    && ShadowToast.shownToastCount() == 0; Thread.sleep(50)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Prints null when no toast appeared within the wait.
            System.out.println("pay answer: " + ShadowToast.getTextOfLatestToast());
            call(bridge, "onBuyResult", -2);
            call(bridge, "close");
            shadowOf(Looper.getMainLooper()).idle();
        }

        // logout runs whether or not the login and pay pages were opened.
        entry.logout();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("callbacks recorded: " + YeSDKCallbackHelper.getRecorded());
        System.out.println("platform token: " + yesdk.getUserInfo().getPlatformToken());
    }

    /**
     * Polls until YeSDKCallbackHelper has recorded at least count callbacks or millis have passed;
     * it never fails on timeout, so the caller prints whatever was recorded.
     */
    private static void waitForRecorded(int count, long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end
                && YeSDKCallbackHelper.getRecorded().size() < count; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The SDK page the host's activity started, created, or null when none was started. */
    private MTWebView openedPage(String what) {
        // getNextStartedActivity removes the intent it returns, so the login and pay calls each
        // get their own page rather than the same one twice.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        System.out.println(what + " page opened: "
                + (intent == null ? "none" : intent.getComponent().getClassName()));
        if (intent == null) {
            return null;
        }
        // The page is built from the captured intent, so it receives the same intent a real start
        // would give it.
        MTWebView page = Robolectric.buildActivity(MTWebView.class, intent).setup().get();
        System.out.println(what + " page URL: " + lastUrl(page));
        return page;
    }

    private static WebView webView(MTWebView page) {
        // The webview id is looked up by name in the page's package at run time, so no R class of
        // that package is needed here.
        return (WebView) page.findViewById(page.getResources().getIdentifier("webview", "id",
                page.getPackageName()));
    }

    private static String lastUrl(MTWebView page) {
        return shadowOf(webView(page)).getLastLoadedUrl();
    }

    private static Object bridge(MTWebView page) {
        // Null when the page's WebView registered nothing under the name Bridge.
        return shadowOf(webView(page)).getJavascriptInterface("Bridge");
    }

    /** Calls a method of the page's JavaScript interface, as the page's script does. */
    private static Object call(Object bridge, String name, Object... args) throws Exception {
        // getMethods lists only public methods, inherited ones included; the first one with a
        // matching name and argument count is taken, with no type check before invoke. Boxed
        // values such as -2 are unboxed by invoke.
        for (Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                method.setAccessible(true);
                return method.invoke(bridge, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** The sign-in answer of the SDK's account server: JSON, AES-encrypted for this device, Base64. */
    private static String loginAnswer(String lk, String uid) throws Exception {
        // Built as code 0 plus a data object; bindmobile and bindemail are empty strings.
        JSONObject data = new JSONObject().put("lk", lk).put("bk", "example-bk").put("uid", uid)
                .put("nickname", "example").put("bindmobile", "").put("bindemail", "");
        String json = new JSONObject().put("code", 0).put("data", data).toString();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key is the 32 lower-case hex characters of MD5(device id), read as 32 bytes, so this
        // is AES-256.
        cipher.init(Cipher.ENCRYPT_MODE,
                new SecretKeySpec(Utils.MD5(Utils.getDeviceId()).getBytes("utf8"), "AES"),
                new IvParameterSpec(LOGIN_IV));
        // Base64.DEFAULT wraps long output and ends with a newline, unlike the NO_WRAP encoding
        // used for the trade string.
        return Base64.encodeToString(cipher.doFinal(json.getBytes("utf8")), Base64.DEFAULT);
    }
}
