/*
 * Stand-in for the plug-in host's user info (not part of this code): the platform token the
 * plug-in stores after the SDK's sign-in.
 */
package cn.peltevan.yesdk.controllers.entity;

public class UserInfo {
    private String platformToken;

    public String getPlatformToken() {
        return platformToken;
    }

    public void setPlatformToken(String platformToken) {
        this.platformToken = platformToken;
    }
}
