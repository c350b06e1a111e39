/*
 * Stand-in for the plug-in host's base of a plug-in's Application (not part of this code).
 */
package cn.peltevan.yesdk.controllers.base;

import android.app.Application;

import cn.peltevan.yesdk.YeSDK;

public class YeSDKApplicationInterface extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        YeSDK.getInstance().getYeSDKLog().debug(getClass().getName() + " onCreate");
    }
}
