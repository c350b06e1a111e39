/*
 * Connects the YeSDK host framework to MTSDK: init, login, logout and pay forward calls to MTSDK,
 * and the MTSDKCallback methods turn MTSDK's results back into YeSDK state updates and
 * YeSDKCallbackHelper events. The payInfo field carries the open order from pay to onBuy. Work
 * that touches the activity is posted to its UI thread. init passes this object to MTSDK.init as
 * the callback receiver.
 */
package cn.peltevan.plugin.gulu;

import android.widget.Toast;

import cn.peltevan.yesdk.YeSDK;
import cn.peltevan.yesdk.YeSDKApplication;
import cn.peltevan.yesdk.controllers.base.YeSDKPluginInterface;
import cn.peltevan.yesdk.controllers.callback.YeSDKCallbackHelper;
import cn.peltevan.yesdk.controllers.entity.PayInfo;

import com.peltevan.mtsdk.MTSDK;
import com.peltevan.mtsdk.MTSDKCallback;

public class PluginEntry extends YeSDKPluginInterface implements MTSDKCallback {
    /**
     * The open order. pay sets it, and onBuy reports it and then clears it. It is null when no
     * order is open.
     */
    private PayInfo payInfo = null;

    @Override
    public void onBuy(int rc) {
        YeSDK.getInstance().getYeSDKLog().debug(rc);
        YeSDK.getInstance().getYeSDKLog().debug(payInfo);

        // A result that arrives with no open order, such as a second onBuy after the first one
        // cleared the field, is still reported through a fresh PayInfo that carries only the code.
        if (payInfo == null) {
            payInfo = new PayInfo();
        }

        payInfo.setErrorCode(rc);

        // Only SUCCESS counts as paid. Every other code goes to PayFailure.
        if (rc == SUCCESS) {
            YeSDKCallbackHelper.PaySuccess(payInfo);
        } else {
            YeSDKCallbackHelper.PayFailure(payInfo);
        }
        // The order is finished once its result is reported.
        payInfo = null;
    }

    @Override
    public void onInited(final int rc) {
        // Posting to the UI thread runs the result handling there, whichever thread MTSDK calls
        // back on.
        YeSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                YeSDK.getInstance().getInitInfo().setErrorCode(rc);

                if (rc == SUCCESS) {
                    YeSDKCallbackHelper.InitSuccess();
                } else {
                    YeSDKCallbackHelper.InitFailure();
                }
            }
        });
    }

    @Override
    public void onLogin(String token) {
        YeSDK.getInstance().getYeSDKLog().debug(token);

        // The token is stored first because YeSDKLogin takes no arguments, so anything it needs
        // must already be in the user info.
        YeSDK.getInstance().getUserInfo().setPlatformToken(token);
        YeSDK.getInstance().YeSDKLogin();
    }

    @Override
    public void onLogout() {
        YeSDK.getInstance().YeSDKLogout();
    }

    /**
     * Plugin initialization method implement this method when the plug-ins need to be initialized operation
     */
    public void init() {
        // In offline mode MTSDK.init is never called, so no onInited follows and only the toast is
        // shown.
        if (YeSDK.getInstance().getInitInfo().getOfflineMode()) {
            YeSDK.getInstance().getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(YeSDK.getInstance().getActivity(), "没有网络连接", Toast.LENGTH_LONG).show();
                }
            });

        } else {
            YeSDK.getInstance().setDebug(false);
            YeSDK.getInstance().getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    // The WeChat pay settings are passed ahead of MTSDK.init in the same UI-thread
                    // task. optString returns an empty string for a missing key instead of
                    // throwing.
                    MTSDK.setWXPayInfo(YeSDK.getInstance().getInitInfo().getInitJsonObject().optString("wxpay_appid")
                            , YeSDK.getInstance().getInitInfo().getInitJsonObject().optString("wxpay_appkey")
                            , YeSDK.getInstance().getInitInfo().getInitJsonObject().optString("wxpay_partenrid"));

                    MTSDK.init(YeSDK.getInstance()
                                    .getActivity(),
                            YeSDK.getInstance().getInitInfo().getInitJsonObject().optString("mt_appid"),
                            YeSDK.getInstance().getInitInfo().getInitJsonObject().optString("mt_appkey"),
                            YeSDK.getInstance().getAppInfo().getYesdkExtra(),
                            YeSDK.getInstance().getInitInfo().getInitJsonObject().optString("fromsite"),
                            YeSDK.getInstance().getAppInfo().getVersionName(),
                            PluginEntry.this);
                }
            });
        }
    }

    public void pay(final PayInfo pInfo) {
        YeSDK.getInstance().getYeSDKLog().debug(pInfo);

        // The order is stored before posting so that onBuy reports against it. If pay is called
        // again before onBuy, the field is overwritten, and that result is reported with the later
        // order's data.
        payInfo = pInfo;
        YeSDK.getInstance().getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The price is multiplied by 10 and truncated to int, so 2.5 becomes 25 and 1.26
                // becomes 12. The result URL is the server URL plus a fixed path.
                MTSDK.buy("", payInfo.getProductId(),
                        payInfo.getProductName(),
                        (int) (payInfo.getProductPrice() * 10),
                        payInfo.getYesdkOrderId(),
                        "", YeSDKApplication.getInstance().getYesdkServerUrl() + "callback/20010");
            }
        });
    }

    public void login() {
        // This call returns nothing; the login token reaches YeSDK later through onLogin.
        MTSDK.show();
    }

    public void logout() {
        MTSDK.logout();
    }
}
