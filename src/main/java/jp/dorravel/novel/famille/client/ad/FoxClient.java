/*
 * Wraps the ad-tracking SDK's AdManager, LtvManager and AnalyticsManager for an activity. It
 * starts a session on resume, sends a fixed conversion, and sends LTV events keyed by FoxEventType
 * and purchase events. The constructor rejects non-activity contexts, then builds the managers,
 * with the LTV manager layered on the ad manager. State shared across calls lives in a private
 * preferences file. That file holds a once-only flag for the first-day scenario event, plus a
 * saved purchase JSON with a sent flag.
 */
package jp.dorravel.novel.famille.client.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import jp.appAdForce.android.AdManager;
import jp.appAdForce.android.AnalyticsManager;
import jp.appAdForce.android.LtvManager;
import jp.dorravel.framework.maidengine.util.FormatCheck;
import jp.dorravel.framework.maidengine.util.log.AppLog;

/**
 *
 * Appadforce
 * android
 * client
 */
public class FoxClient {

    /** 初日シナリオチェック */
    private static final String KEY_FIRST_DAY_SCENARIO_CHECKED = "end_first_day_scenario";
    /** 購入データ */
    public static final String KEY_PREF_INAPP_PURCHASE_DATA = "__foxclient__.inapp_purchase_data";
    /** 購入送信済チェック */
    public static final String KEY_PREF_INAPP_PURCHASE_DATA_SENDED = "__foxclient__.inapp_purchase_data.sended";
    /** コンバージョン送信値 */
    private static final String CONVERSION_VALUE = "default";
    /**
     * Key of the purchase JSON extra in the Google Play billing result intent.
     */
    private static final String KEY_INTENT_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String KEY_INTENT_PURCHASE_STATE = "purchaseState";
    private static final Integer VALUE_INTENT_PURCHASE_STATE_SUCCESS = 0;
    private static final String KEY_INTENT_PRODUCT_ID = "productId";
    private static final String KEY_INTENT_ORDER_ID = "orderId";
    private static final String PREFERENCE_NAME = "pref";
    private AdManager mAdManager;

    private LtvManager mLtvManager;
    private Context mContext;

    /**
     * Constructor
     *
     * @param context
     */
    public FoxClient(Context context) {
        mContext = context;
        // mContext is assigned first because the check reads the field, not the parameter.
        if (!isActivityContext(context)) {
            throw new RuntimeException("FoxClient needs activity instance.");
        }
        init();
    }

    public void init() {
        mAdManager = new AdManager(mContext);
        // The LTV manager is built from the ad manager, so mAdManager must be created first.
        mLtvManager = new LtvManager(mAdManager);
    }

    /**
     * コンテキストがアクティビティか確認
     *
     * @param context
     * @return
     */
    protected boolean isActivityContext(Context context) {
        return mContext instanceof Activity;
    }

    /**
     * onResume時に呼ばれる
     */
    public void handleOnResume() {
        AnalyticsManager.sendStartSession(mContext);
    }

    /**
     * 広告ユーザー発掘・転送タグ設置
     */
    public void sendConversion() {
        mAdManager.sendConversion(CONVERSION_VALUE);
    }

    /**
     * ltv関係の
     * 送信メソッド呼び出し
     *
     * @param eventString
     */
    public void notifyEvent(String eventString) {
        // valueOf throws IllegalArgumentException for any string that is not exactly a constant
        // name, case included, such as "buy_gold".
        FoxEventType eventType = FoxEventType.valueOf(eventString);
        AppLog.logd(2, "[executeFoxMethod test String :: " + eventString + "]");
        // The first-day event is sent at most once while its flag stays in preferences, because
        // isFirstTimeTicketUsed returns true only when it first sets the flag. Every other event
        // is sent on each call.
        if (FoxEventType.end_first_day_scenario.equals(eventType)) {
            if (isFirstTimeTicketUsed()) {
                AppLog.logd(2, "[fox] send end_first_day_scenario");
                sendLtvConversion(eventType);
            }
        } else {
            sendLtvConversion(eventType);
        }
    }

    protected void sendLtvConversion(FoxEventType eventType) {
        mLtvManager.sendLtvConversion(eventType.getEventValue());
    }

    /**
     * 初日シナリオが再生されているかチェック
     *
     * @return
     */
    public boolean isFirstTimeTicketUsed() {
        boolean result = false;
        SharedPreferences pref = pref(mContext);
        boolean isChecked = pref.getBoolean(KEY_FIRST_DAY_SCENARIO_CHECKED, false);
        if (!isChecked) {
            SharedPreferences.Editor edit = pref.edit();
            edit.putBoolean(KEY_FIRST_DAY_SCENARIO_CHECKED, true);
            // commit writes synchronously, so the flag is stored before this returns true.
            edit.commit();
            result = true;
        }
        return result;
    }

    /**
     * 購入したアイテムデータを保存
     *
     * @param data
     *            インテントデータ
     */
    public boolean savePurchaseData(Intent data) {
        boolean result = false;
        if (data != null) {
            String jsonString = data.getStringExtra(KEY_INTENT_INAPP_PURCHASE_DATA);
            // Only JSON-shaped strings are stored. Saving resets the sent flag to false, which
            // marks the new purchase as not yet sent.
            if (jsonString != null && FormatCheck.isJson(jsonString)) {
                pref(mContext)
                .edit()
                .putString(KEY_PREF_INAPP_PURCHASE_DATA, jsonString)
                .putBoolean(KEY_PREF_INAPP_PURCHASE_DATA_SENDED, false)
                .commit();
                result = true;
            }
        }
        return result;
    }

    /**
     * イベント送信
     *
     * @param context
     * @param eventName
     *            イベント名
     * @param orderId
     *            注文ID
     * @param sku
     *            アイテム単位
     * @param itemName
     *            アイテム名
     * @param price
     *            価格
     * @param quantity
     *            アイテムの個数
     */
    protected void sendEvent(Context context, final String eventName, final String orderId, final String sku,
            final String itemName, final float price, final int quantity) {
        AppLog.logd(2, "[fox] sendEvent %s %s %s %s %f %d", eventName, orderId, sku, itemName,
                price, quantity);
        AnalyticsManager.sendEvent(context, eventName, orderId, sku, itemName, price, quantity);
    }

    /**
     * PreferencesManager
     *
     * @param context
     * @return
     */
    public static SharedPreferences pref(Context context) {
        // Every call opens the same private file, so flags written here are seen by later calls
        // and by other FoxClient instances.
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * String形式の価格を、float形式に変換
     * @param price String形式
     * @return price float形式
     */
    public static float parsePrice(String price) {
        float result = 0;
        if (price != null) {
            try {
                // Strips everything except digits, '.', '+' and '-', so "¥1,200" becomes "1200"
                // and parses to 1200.0. If the stripped text does not parse, Float.valueOf throws
                // and the catch leaves the result at 0.
                String parsedString = price.replaceAll("[^\\.\\+\\-\\d]", "");
                result = Float.valueOf(parsedString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
