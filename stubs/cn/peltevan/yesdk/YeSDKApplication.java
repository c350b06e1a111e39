/*
 * Stand-in for the plug-in host's application object (not part of this code): holds the host's
 * server URL (ending in "/"), which the host sets before it starts the plug-in.
 */
package cn.peltevan.yesdk;

public class YeSDKApplication {
    private static YeSDKApplication instance;

    private String yesdkServerUrl = "";

    public static synchronized YeSDKApplication getInstance() {
        if (instance == null) {
            instance = new YeSDKApplication();
        }
        return instance;
    }

    public String getYesdkServerUrl() {
        return yesdkServerUrl;
    }

    public void setYesdkServerUrl(String yesdkServerUrl) {
        this.yesdkServerUrl = yesdkServerUrl;
    }
}
