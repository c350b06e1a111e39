/*
 * Stand-in for the plug-in host's app info (not part of this code): the extra (the channel the
 * plug-in hands the SDK) and the game's version name, set by the host.
 */
package cn.peltevan.yesdk.controllers.entity;

public class AppInfo {
    private String yesdkExtra = "";
    private String versionName = "";

    public String getYesdkExtra() {
        return yesdkExtra;
    }

    public void setYesdkExtra(String yesdkExtra) {
        this.yesdkExtra = yesdkExtra;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
