/*
 * Callbacks JsObject uses to hand screen changes, purchases, videos, stories, option menu and
 * alarms to the hosting activity.
 */
package jp.dorravel.common.webkit;

/**
 * JsObjectでの処理結果をActivityに伝えるためのインターフェース
 */
public interface JsObjectActivityInterface {

    public void startGameScene();
    public void startPurchase(String sku, String callback_url);
    public void startPurchaseDummy(String urlBase ,String url, String productId, String callbackUrl);
    public void showOptionMenu();
    public void startVideo(String videoPath, String returnPath);
    public void startStory(String storyId, String returnPath);
    public void startAlarmService( String second , String message);
}
