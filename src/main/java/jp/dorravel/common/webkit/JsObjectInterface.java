/*
 * Lists the native features a web page can reach through JsView. They all take and return Strings,
 * matching the URL-decoded query values that NativeBridge passes in order. NativeBridge finds
 * methods only by the NativeCallInterface annotation on the implementing class's own public
 * methods, because it scans mJsObject.getClass().getMethods(), and Method.getAnnotation does not
 * see annotations placed on these interface declarations. A String result reaches the page only
 * when the annotation sets sync and not uiThread; otherwise the page gets null.
 */
package jp.dorravel.common.webkit;

/**
 * WebViewから呼び出せるネイティブ機能
 */
public interface JsObjectInterface {

    public void init();
    public void clearCache();
    public void clearResource();
    public void exit();
    public String get(String key);
    public String getApiVersion();
    public String getAppInfo();
    public String getEncryptAuthInfo();
    public String getPrice(String sku);
    public String getPurchaseData();
    public String getUUID();
    public void goPlatformStore();
    public void goTop();
    public void localNotification(String second, String message);
    public void playVoice(String character);
    public void playBgm(String bgm);
    public void stopBgm();
    public void playSe(String sound);
    public void playMovie(String videoName, String unHashFragmentedReturnPath);
    public void purchase(String product_id, String callback_url);
    public void purchaseDummy(String product_id, String callback_url);
    public void reload(String unHashFragmentedPath);
    public void set(String key, String value);
    public void shareTwitter(String message);
    public void shareLine(String message);
    public void showOptionMenu();
    public void speak(String message, String voice);
    public void startStory(String storyId, String unHashFragmentedReturnPath);
    public void subscribe(String product_id, String callback_url);
    public void subscribeDummy(String product_id, String callback_url);
    public void toast(String message);
    public String getAuthInfo();
    public String getBuildInfo();
    public void launchExternalBrowser(String url);
    public void launchApp(String app_url, String store_url);
    public String getPushToken();
    public void startFox(String movement);
    public void startNoah(String id);
    public String isEnableNoahOffer();
}
