/*
 * Supplies the plugin's application class, which runs the base onCreate and reports a fixed
 * version string.
 */
package cn.peltevan.plugin.gulu;

import cn.peltevan.yesdk.controllers.base.YeSDKApplicationInterface;

public class PluginApplication extends YeSDKApplicationInterface {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public String getVersion() {
        return "2.0.0";
    }
}
