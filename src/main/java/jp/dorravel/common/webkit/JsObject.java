/*
 * Bridges calls from the web page in a JsView to native features: each public method carries a
 * NativeCallInterface annotation with a "/native/..." path and flags for UI-thread or synchronous
 * handling, and the ones marked sync return a String to the caller. Simple work is done here
 * directly (storage, app and auth info, sound, toasts, intents), while screen changes and payments
 * go to the JsObjectActivityInterface from getJsObjectActivityInterface(). Subclasses supply the
 * resource ids, asset paths and the toast factory through the abstract hooks. The activity, voice
 * helper, payment guard and toast factory are shared by every call.
 */
package jp.dorravel.common.webkit;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.dorravel.common.app.view.ConversationToastFactory;
import jp.dorravel.common.jni.AppConfigConnector;
import jp.dorravel.common.media.WebVoice;
import jp.dorravel.common.util.ChatteringPreventer;
import jp.dorravel.framework.maidengine.model.info.AppInfo;
import jp.dorravel.framework.maidengine.model.info.AuthInfo;
import jp.dorravel.framework.maidengine.model.info.BuildInfo;
import jp.dorravel.framework.maidengine.util.AudioProcessor;
import jp.dorravel.framework.maidengine.util.Storage;
import jp.dorravel.framework.maidengine.util.log.AppLog;
import jp.dorravel.framework.maidengine.util.log.LogChannel;

/**
 * WebViewとネイティブの橋渡しをするフロー機能
 */
@LogChannel(channel = 512)
public abstract class JsObject implements JsObjectInterface {

    /**
     * Jnative APIのバージョン
     * JsViewの仕様が変更になった場合の判別用
     */
    public static final int NATIVE_API_VERSION = 5;

    /**
     * 課金ロックの時間 ms
     */
    public static final long PAYMENT_WAIT_TIME = 3000;

    /**
     * getset key format
     */
    private static final String GETSET_KEY_FORMAT = "_.js_object.%s";

    /**
     * Used for finish, startActivity and, through getContext, the application context; must be set
     * before init runs.
     */
    private Activity mActivity;
    /**
     * Target of clearCache and reload; reload calls it without a null check, unlike clearCache.
     */
    private JsView mJsView;

    /**
     * 音声再生を行うヘルパークラス
     */
    private WebVoice mWebVoice;

    /**
     * 課金時の連打対策
     */
    private ChatteringPreventer mPaymentPreventer;
    /**
     * 会話ウインドウのToastファクトリ
     */
    private ConversationToastFactory mToastFactory;

    /**
     * Fields are assigned before init() because init builds WebVoice with getContext(), which
     * reads mActivity. init() and createConversationToastFactory() run inside this constructor, so
     * a subclass implementation runs before that subclass's own field initializers have run.
     */
    public JsObject(Activity activity, JsView jsView) {
        mActivity = activity;
        mJsView = jsView;
        init();
    }

    @Override
    public void init() {
        // A single guard built with PAYMENT_WAIT_TIME (3000 ms) is shared by purchase,
        // purchaseDummy, subscribe and subscribeDummy, so all four are gated by the same state.
        mPaymentPreventer = new ChatteringPreventer(PAYMENT_WAIT_TIME);
        mWebVoice = new WebVoice(getContext());
        mToastFactory = createConversationToastFactory();
    }

    /**
     * Uses the application context from getContext rather than the activity.
     */
    protected void toast(int resourceId, int duration) {
        Toast.makeText(getContext(), resourceId, duration).show();
    }

    @NativeCallInterface(uriPath = "/native/clear_cache")
    @Override
    public void clearCache() {
        if (mJsView != null) {
            mJsView.clearCache(true);
        }
    }

    @NativeCallInterface(uiThread = true, uriPath = "/native/clear_resource")
    @Override
    public void clearResource() {
        // Clears the Storage cache, unlike clearCache, which clears the web view's cache, then
        // shows the subclass's cache-cleared message.
        Storage.clearCache(getContext());
        toast(getCacheClearedId(), Toast.LENGTH_SHORT);
    }

    @NativeCallInterface(uiThread = true, uriPath = "/native/exit")
    @Override
    public void exit() {
        mActivity.finish();
    }

    @NativeCallInterface(sync = true, uriPath = "/native/get")
    @Override
    public String get(String key) {
        // Page keys are namespaced before they reach the shared config store, e.g. key "score"
        // becomes "_.js_object.score", so they are kept apart from other config entries; set uses
        // the same format.
        String innerKey = String.format(GETSET_KEY_FORMAT, key);
        // "" is passed as the fallback value for a key that was never set.
        return AppConfigConnector.getInstance().getString(innerKey, "");
    }

    @NativeCallInterface(sync = true, uriPath = "/native/get_api_version")
    @Override
    public String getApiVersion() {
        // Returns NATIVE_API_VERSION as text, e.g. "5", so the page can tell which bridge spec it
        // is talking to.
        return String.valueOf(NATIVE_API_VERSION);
    }

    @NativeCallInterface(sync = true, uriPath = "/native/get_app_info")
    @Override
    public String getAppInfo() {
        AppInfo info = new AppInfo(getContext());
        return info.toJson();
    }

    @NativeCallInterface(sync = true, uriPath = "/native/get_encrypt_auth_info")
    @Override
    public String getEncryptAuthInfo() {
        AuthInfo info = AuthInfo.getInstance(getContext());
        return info.toEncryptedJson();
    }

    @NativeCallInterface(sync = true, uriPath = "/native/get_price")
    @Override
    public String getPrice(String sku) {
        return "";
    }

    @NativeCallInterface(sync = true, uriPath = "/native/get_purchase_data")
    @Override
    public String getPurchaseData() {
        return "";
    }

    @NativeCallInterface(sync = true, uriPath = "/native/get_uuid")
    @Override
    public String getUUID() {
        AuthInfo info = AuthInfo.getInstance(getContext());
        return info.getUuid();
    }

    @NativeCallInterface(uiThread = true, uriPath = "/native/go_platform_store")
    @Override
    public void goPlatformStore() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);

        String url = String.format("market://details?id=%s", getContext().getPackageName());
        intent.setData(Uri.parse(url));

        try {
            mActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @NativeCallInterface(uiThread = true, uriPath = "/native/go_top")
    @Override
    public void goTop() {
        // Every call to the activity interface is skipped when the subclass returns null, so the
        // page gets no feedback in that case.
        if (getJsObjectActivityInterface() != null) {
            getJsObjectActivityInterface().startGameScene();
        }
    }

    @NativeCallInterface(uiThread = true, uriPath = "/native/local_notification")
    @Override
    public void localNotification(String second, String message) {
        AppLog.d(this, "[TEST] Call ::  second" + second + " message" + message);
        if (getJsObjectActivityInterface() != null) {
            getJsObjectActivityInterface().startAlarmService(second, message);
        }
    }

    @NativeCallInterface(uriPath = "/native/play_voice")
    @Override
    public void playVoice(String character) {
        AppLog.d(this, "[js_object] playVoice: %s", character);
        try {
            // The subclass maps the character name to an asset path; an IllegalArgumentException
            // from the mapping or from playback is logged and swallowed.
            String assetPath = getCharacterSampleVoiceAssetPath(character);
            // 再生できなければ例外を投げる
            boolean playSuccess = AudioProcessor.playVoice(assetPath);
            AppLog.d(this, "[js_object] play success? : " + playSuccess);
        } catch (IllegalArgumentException e) {
            AppLog.e(this, "[js_object] playing voice failed : %s", character);
            e.printStackTrace();
        }
    }

    @NativeCallInterface(uriPath = "/native/play_bgm")
    @Override
    public void playBgm(String bgm) {
        AppLog.d(this, "[js_object] playBgm");
        try {
            // Same pattern as playVoice: the subclass resolves the asset and a failure to play is
            // only logged.
            String assetPath = getWebBgmAssetPath(bgm);
            // 再生できなければ例外を投げる
            AudioProcessor.playBgm(assetPath);
            AppLog.d(this, "[js_object] play bgm success " + bgm);
        } catch (IllegalArgumentException e) {
            AppLog.e(this, "[js_object] playing bgm failed : %s", bgm);
            e.printStackTrace();
        }
    }

    @NativeCallInterface(uriPath = "/native/stop_bgm")
    @Override
    public void stopBgm() {
        AppLog.d(this, "[js_object] stopBgm");
        AudioProcessor.stopBgm();
    }

    @NativeCallInterface(uriPath = "/native/play_se")
    @Override
    public void playSe(String sound) {
        AppLog.d(this, "[js_object] playSe: %s", sound);
        try {
            // Resolution and playback failures surface as IllegalArgumentException and are logged,
            // not rethrown.
            String assetPath = getWebSoundEffectAssetPath(sound);
            AudioProcessor.playSe(assetPath);
            AppLog.d(this, "[js_object] play se success " + assetPath);
        } catch (IllegalArgumentException e) {
            AppLog.e(this, "[js_object] playing se failed : %s", sound);
            e.printStackTrace();
        }
    }

    @NativeCallInterface(uiThread = true, uriPath = "/native/play_movie")
    @Override
    public void playMovie(String videoName, String unHashFragmentedReturnPath) {
        AppLog.d(this, "[js_object] in startVideo");
        // Builds a fixed asset path, e.g. videoName "op" gives "Application/video/op.mp4"; the
        // return path is passed through so the activity can navigate back after the video.
        String videoPath = "Application/video/" + videoName + ".mp4";
        AppLog.d(this, "[js_object] check video path : %s", videoPath);
        if (getJsObjectActivityInterface() != null) {
            getJsObjectActivityInterface().startVideo(videoPath, unHashFragmentedReturnPath);
        }
    }

    @NativeCallInterface(uiThread = true, uriPath = "/native/offer_wall")
    public void showMenu() {
        AppLog.d(this, "offer_wall");
    }

    @NativeCallInterface(uiThread = true, uriPath = "/native/purchase")
    @Override
    public void purchase(String product_id, String callback_url) {
        AppLog.d(this, "start purchase: %s", product_id);
        // 本番処理
        if (getJsObjectActivityInterface() != null && mPaymentPreventer.canExecute()) {
            getJsObjectActivityInterface().startPurchase(product_id, callback_url);
        }
    }

    @NativeCallInterface(uiThread = true, uriPath = "/native/purchase_dummy")
    @Override
    public void purchaseDummy(String product_id, String callback_url) {
        AppLog.d(this, "start purchase: %s", product_id);
        // デバッグ用　そのまま課金レシート成功へ飛ぶ処理
        if (getJsObjectActivityInterface() != null && mPaymentPreventer.canExecute()) {
            // The dummy flow gets the site URL plus the "/native/purchase" path so the activity
            // can go straight to the success step without a store purchase.
            String urlBase = AppConfigConnector.getInstance().getSiteUrl();
            getJsObjectActivityInterface().startPurchaseDummy(urlBase, "/native/purchase",
                    product_id, callback_url);
        }
    }

    @NativeCallInterface(uiThread = true, uriPath = "/native/reload")
    @Override
    public void reload(String unHashFragmentedPath) {
        // The path is passed unchanged to the JsView.
        mJsView.loadUnHashFragmentedPath(unHashFragmentedPath);
    }

    @NativeCallInterface(uriPath = "/native/set")
    @Override
    public void set(String key, String value) {
        String innerKey = String.format(GETSET_KEY_FORMAT, key);
        // Stored under the same namespaced key that get reads.
        AppConfigConnector.getInstance().putString(innerKey, value);
    }

    @NativeCallInterface(uiThread = true, uriPath = "/native/share_twitter")
    @Override
    public void shareTwitter(String message) {
        String shareText = "";
        try {
            // The message is URL-encoded before going into the link, e.g. "a b" becomes "a+b"; if
            // encoding fails the text stays "" and an empty share is still launched.
            shareText = URLEncoder.encode(message, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The subclass's link resource must hold one %s for the text.
        String shareLink = String.format(getContext().getString(getShareLinkTwitterId()),
                shareText);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(shareLink));

        // On a missing app the subclass's Twitter app name is shown in the not-found toast.
        launchApp(intent, getShareNameTwitterId());
    }

    @NativeCallInterface(uiThread = true, uriPath = "/native/share_line")
    @Override
    public void shareLine(String message) {
        // The message is put into the LINE link resource without URL encoding, unlike
        // shareTwitter.
        String shareLink = String.format(getContext().getString(getShareLinkLineId()),
                message);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(shareLink));
        launchApp(intent, getShareNameLineId());
    }

    @NativeCallInterface(uiThread = true, uriPath = "/native/show_option_menu")
    @Override
    public void showOptionMenu() {
        AppLog.d(this, "[js_object] showOptionMenu");
        if (getJsObjectActivityInterface() != null) {
            getJsObjectActivityInterface().showOptionMenu();
        }
    }

    @NativeCallInterface(uiThread = true, uriPath = "/native/speak")
    @Override
    public void speak(String message, String voice) {
        AppLog.d(this, "[js_object] speak %s %s", message, voice);
        // While a conversation toast is showing, the whole call is ignored, so neither text nor
        // voice is queued.
        if (!mToastFactory.isShowing()) {
            toast(message);
            // Voice playback needs the file known to WebVoice; if it is absent only an error is
            // logged and the text toast still shows.
            if (mWebVoice.isExist(voice)) {
                String path = mWebVoice.getFilePath(voice);
                AudioProcessor.playVoice(path);
            } else {
                AppLog.e(this, "[error] not exist file: %s", mWebVoice.getFilePath(voice));
            }
        }
    }

    @NativeCallInterface(uiThread = true, uriPath = "/native/start_story")
    @Override
    public void startStory(String storyId, String unHashFragmentedReturnPath) {
        AppLog.d(this, "[js_object] startStory : %s %s", storyId, unHashFragmentedReturnPath);
        if (getJsObjectActivityInterface() != null) {
            getJsObjectActivityInterface().startStory(storyId, unHashFragmentedReturnPath);
        }
    }

    @NativeCallInterface(uiThread = true, uriPath = "/native/subscribe")
    @Override
    public void subscribe(String product_id, String callback_url) {
        AppLog.d(this, "start subscribe: %s", product_id);
        // 本番処理
        if (getJsObjectActivityInterface() != null && mPaymentPreventer.canExecute()) {
            getJsObjectActivityInterface().startPurchase(product_id, callback_url);
        }
    }

    @NativeCallInterface(uiThread = true, uriPath = "/native/subscribe_dummy")
    @Override
    public void subscribeDummy(String product_id, String callback_url) {
        AppLog.d(this, "start subscribe: %s", product_id);
        // Same as purchaseDummy but with the "/native/subscribe" path, so the activity can tell
        // the two flows apart.
        if (getJsObjectActivityInterface() != null && mPaymentPreventer.canExecute()) {
            String urlBase = AppConfigConnector.getInstance().getSiteUrl();
            getJsObjectActivityInterface().startPurchaseDummy(urlBase, "/native/subscribe",
                    product_id, callback_url);
        }
    }

    @NativeCallInterface(uiThread = true, uriPath = "/native/toast")
    @Override
    public void toast(String message) {
        AppLog.d(this, "[js_object] toast: %s", message);
        // Shows the text in the conversation window through the subclass's factory, which speak
        // also uses to check whether a window is already showing.
        mToastFactory.show(getContext(), message);
    }

    @NativeCallInterface(sync = true, uriPath = "/native/get_auth_info")
    @Override
    public String getAuthInfo() {
        AuthInfo info = AuthInfo.getInstance(getContext());
        // Unlike getEncryptAuthInfo, this returns the plain toString form of the auth info.
        return info.toString();
    }

    @NativeCallInterface(sync = true, uriPath = "/native/get_build_info")
    @Override
    public String getBuildInfo() {
        BuildInfo info = new BuildInfo();
        return info.toString();
    }

    @NativeCallInterface(uiThread = true, uriPath = "/native/launch_external_browser")
    @Override
    public void launchExternalBrowser(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        try {
            mActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @NativeCallInterface(uriPath = "/native/launch_app")
    @Override
    public void launchApp(String app_url, String store_url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // BROWSABLE limits the match to activities that accept links opened from a browser.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);

        try {
            // The app URL is tried first; if nothing handles it, the store URL is opened instead,
            // and any exception from either attempt, including a second ActivityNotFoundException,
            // is caught and logged by the outer block.
            try {
                intent.setData(Uri.parse(app_url));
                mActivity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                intent.setData(Uri.parse(store_url));
                mActivity.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NativeCallInterface(sync = true, uriPath = "/native/get_push_token")
    @Override
    public String getPushToken() {
        // Returns the registration id stored by GCMRegistrar for this app.
        final String gcmId = GCMRegistrar.getRegistrationId(getContext());
        AppLog.d(this, "[TEST] GCM ID" + gcmId);
        return gcmId;
    }

    /**
     * アプリ起動
     *
     * @param intent
     * @param string_id
     */
    private void launchApp(Intent intent, int string_id) {
        // Shared by the share methods: on a missing target app it logs and shows a toast naming
        // the app from string_id.
        try {
            mActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            showActivityNotFound(getContext().getString(string_id));
        }
    }

    /**
     * アプリが見つからない時の案内
     *
     * @param appName
     */
    private void showActivityNotFound(String appName) {
        // The not-found resource must hold one %s, filled with the app name.
        String text = String.format(getContext().getString(getShareActivityNotFoundId()), appName);
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }

    protected abstract int getCacheClearedId();

    protected abstract String getCharacterSampleVoiceAssetPath(String character);

    protected abstract ConversationToastFactory createConversationToastFactory();

    protected abstract String getWebBgmAssetPath(String bgm);

    protected abstract String getWebSoundEffectAssetPath(String sound);

    protected abstract int getShareLinkTwitterId();

    protected abstract int getShareNameTwitterId();

    protected abstract int getShareLinkLineId();

    protected abstract int getShareNameLineId();

    protected abstract int getShareActivityNotFoundId();

    protected abstract JsObjectActivityInterface getJsObjectActivityInterface();

    public Context getContext() {
        // Always the application context, not the activity, so toasts and resources here do not
        // hold the activity.
        return mActivity.getApplicationContext();
    }
}
