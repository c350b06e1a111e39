/*
 * Stand-in for the plug-in host's SDK object (not part of this code): hands the plug-in the host's
 * activity, init info, user info and app info, and records the host calls the plug-in makes
 * (YeSDKLogin, YeSDKLogout) next to the callbacks in YeSDKCallbackHelper.
 */
package cn.peltevan.yesdk;

import android.app.Activity;

import cn.peltevan.yesdk.controllers.callback.YeSDKCallbackHelper;
import cn.peltevan.yesdk.controllers.entity.AppInfo;
import cn.peltevan.yesdk.controllers.entity.InitInfo;
import cn.peltevan.yesdk.controllers.entity.UserInfo;

public class YeSDK {
    private static YeSDK instance;

    private final YeSDKLog log = new YeSDKLog();
    private final InitInfo initInfo = new InitInfo();
    private final UserInfo userInfo = new UserInfo();
    private final AppInfo appInfo = new AppInfo();
    private Activity activity;

    public static synchronized YeSDK getInstance() {
        if (instance == null) {
            instance = new YeSDK();
        }
        return instance;
    }

    public YeSDKLog getYeSDKLog() {
        return log;
    }

    public InitInfo getInitInfo() {
        return initInfo;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public Activity getActivity() {
        return activity;
    }

    /** The host sets its activity before it starts the plug-in. */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setDebug(boolean debug) {
        log.setDebug(debug);
    }

    /** The host's sign-in with the platform token the plug-in stored. */
    public void YeSDKLogin() {
        YeSDKCallbackHelper.record("YeSDKLogin token=" + userInfo.getPlatformToken());
    }

    public void YeSDKLogout() {
        userInfo.setPlatformToken(null);
        YeSDKCallbackHelper.record("YeSDKLogout");
    }
}
