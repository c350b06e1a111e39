/*
 * Robolectric tests for PluginEntry, which joins YeSDK calls to MTSDK. Each test calls an entry
 * method and then checks the results YeSDKCallbackHelper recorded, the toast shown or the Intent
 * that opened the SDK's MTWebView page. setUp gives YeSDK a fresh activity and server URL and
 * clears the record, so every expected list starts empty. initOnline runs an MtSdkServer that
 * knows app id 1001 with key k1 and waits until init reports, so the other tests start from an
 * initialised SDK.
 */
package cn.peltevan.plugin.gulu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import cn.peltevan.yesdk.YeSDK;
import cn.peltevan.yesdk.YeSDKApplication;
import cn.peltevan.yesdk.controllers.callback.YeSDKCallbackHelper;
import cn.peltevan.yesdk.controllers.entity.PayInfo;

import com.peltevan.mtsdk.MTSDK;
import com.peltevan.mtsdk.MTUserInfo;
import com.peltevan.mtsdk.MTWebView;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import mtserver.MtSdkServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

// MTSDK is one instance for all tests here: the first init reaches the servers' stand-in, later
// ones are answered at once; each test closes the SDK page it opens.
@RunWith(RobolectricTestRunner.class)
public class PluginEntryTest {
    private final PluginEntry entry = new PluginEntry();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        YeSDK.getInstance().setActivity(activity);
        YeSDKApplication.getInstance().setYesdkServerUrl("http://localhost/yesdk/");
        // Clearing here is why each expected list begins with this test's own InitSuccess.
        YeSDKCallbackHelper.clearRecorded();
    }

    private void initOnline() throws Exception {
        // mt_appid and mt_appkey match the server's single app; init passes wxpay_appid on to
        // MTSDK.WXPAY_APPID, as the first test checks.
        YeSDK.getInstance().getInitInfo().setInitJsonObject(
                new JSONObject("{mt_appid:'1001',mt_appkey:'k1',wxpay_appid:'wx1'}"));
        MtSdkServer server = new MtSdkServer(Collections.singletonMap("1001", "k1"));
        server.start();
        try {
            entry.init();
            // Polls for up to 20 seconds, running queued main-looper tasks every 50 ms, because
            // the answer comes from another thread and is reported through the main thread; it
            // stops as soon as anything is recorded.
            for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end
                    && YeSDKCallbackHelper.getRecorded().isEmpty(); Thread.sleep(50)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            // Stopped in finally so a failed init does not leave the server running for later
            // tests.
            server.stop();
        }
        assertEquals(Arrays.asList("InitSuccess"), YeSDKCallbackHelper.getRecorded());
        assertEquals(0, YeSDK.getInstance().getInitInfo().getErrorCode());
    }

    private Intent closePage() {
        // Runs the started Intent as an MTWebView and finishes it at once, returning the Intent so
        // callers can check its target and extras.
        Intent page = shadowOf(activity).getNextStartedActivity();
        Robolectric.buildActivity(MTWebView.class, page).create().get().finish();
        return page;
    }

    @Test
    public void initIsOfflineOrStartsTheSdkAndReportsOnTheUiThread() throws Exception {
        YeSDK.getInstance().getInitInfo().setOfflineMode(true);
        // Clearing the pay info first lets the null check show that offline init did not set it.
        MTSDK.setWXPayInfo(null, null, null);
        entry.init();
        shadowOf(Looper.getMainLooper()).idle();
        // Offline init only shows the no-network toast and records no result.
        assertEquals("没有网络连接", ShadowToast.getTextOfLatestToast());
        assertNull(MTSDK.WXPAY_APPID);
        assertEquals(0, YeSDKCallbackHelper.getRecorded().size());

        YeSDK.getInstance().getInitInfo().setOfflineMode(false);
        initOnline();
        assertEquals("wx1", MTSDK.WXPAY_APPID);

        // onInited is called from a background thread; the size is still 1 after join and
        // InitFailure only appears after the main looper runs, which shows the result is posted to
        // the UI thread.
        Thread sdkThread = new Thread(() -> entry.onInited(-1));
        sdkThread.start();
        sdkThread.join();
        assertEquals(1, YeSDKCallbackHelper.getRecorded().size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("InitFailure", YeSDKCallbackHelper.getRecorded().get(1));
        assertEquals(-1, YeSDK.getInstance().getInitInfo().getErrorCode());
    }

    @Test
    public void loginOpensTheSdkPageAndSignsInWithItsToken() throws Exception {
        initOnline();
        entry.login();
        // login opens MTWebView; onLogin then stores the token as the platform token and records
        // YeSDKLogin with it.
        assertEquals(MTWebView.class.getName(), closePage().getComponent().getClassName());
        entry.onLogin("tok");
        assertEquals("tok", YeSDK.getInstance().getUserInfo().getPlatformToken());
        assertEquals("YeSDKLogin token=tok", YeSDKCallbackHelper.getRecorded().get(1));
    }

    @Test
    public void payBuysAtTenTimesThePriceAndReportsEachResult() throws Exception {
        initOnline();
        // signed in, as the SDK's page leaves it
        Field sdk = MTSDK.class.getDeclaredField("INSTANCE");
        Field user = MTSDK.class.getDeclaredField("userInfo");
        sdk.setAccessible(true);
        user.setAccessible(true);
        ((MTUserInfo) user.get(sdk.get(null))).setLk("lk");
        PayInfo payInfo = new PayInfo();
        payInfo.setProductPrice(6.5);
        payInfo.setYesdkOrderId("o1");
        entry.pay(payInfo);
        Bundle buy = closePage().getBundleExtra("payInfo");
        // A product price of 6.5 becomes the int 65, ten times the price; notifyUrl is the server
        // URL from setUp plus callback/20010.
        assertEquals(65, buy.getInt("price"));
        assertEquals("o1", buy.getString("tradeNo"));
        assertEquals("http://localhost/yesdk/callback/20010", buy.getString("notifyUrl"));

        // onBuy reports PaySuccess for 0 and PayFailure for other codes, each with the order id of
        // the pay call still pending; once a result is given nothing is pending, so the final -1
        // reports a null order.
        entry.onBuy(-2);
        PayInfo second = new PayInfo();
        second.setYesdkOrderId("o2");
        entry.pay(second);
        closePage();
        entry.onBuy(0);
        // a result with no pay call pending belongs to no order
        entry.onBuy(-1);
        assertEquals(Arrays.asList("InitSuccess", "PayFailure o1 errorCode=-2",
                "PaySuccess o2 errorCode=0", "PayFailure null errorCode=-1"),
                YeSDKCallbackHelper.getRecorded());
    }

    @Test
    public void logoutSignsOutOfTheSdkAndTheHost() throws Exception {
        initOnline();
        entry.logout();
        // logout records YeSDKLogout right after InitSuccess, with nothing in between.
        assertEquals(Arrays.asList("InitSuccess", "YeSDKLogout"), YeSDKCallbackHelper.getRecorded());
    }
}
