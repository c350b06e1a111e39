/*
 * Stand-in for the plug-in host's init info (not part of this code): the init JSON and offline mode
 * the host sets before it starts the plug-in, and the result code the plug-in sets.
 */
package cn.peltevan.yesdk.controllers.entity;

import org.json.JSONObject;

public class InitInfo {
    private JSONObject initJsonObject = new JSONObject();
    private boolean offlineMode;
    private int errorCode;

    public JSONObject getInitJsonObject() {
        return initJsonObject;
    }

    public void setInitJsonObject(JSONObject initJsonObject) {
        this.initJsonObject = initJsonObject;
    }

    public boolean getOfflineMode() {
        return offlineMode;
    }

    public void setOfflineMode(boolean offlineMode) {
        this.offlineMode = offlineMode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
