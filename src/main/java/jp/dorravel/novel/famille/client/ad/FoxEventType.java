/*
 * Lists the LTV events that FoxClient sends and maps each one to the fixed numeric ID passed to
 * the LTV conversion call.
 */
package jp.dorravel.novel.famille.client.ad;

/**
 * Fox イベントタイプ
 *
 */
public enum FoxEventType {

    /** チュートリアル終了 */
    tutorial_end,
    /** 初日シナリオ終了 */
    end_first_day_scenario,
    buy_gold,
    buy_silver,
    buy_bronze;

    public static int EVENT_VALUE_TUTORIAL_END = 2902;
    public static int EVENT_VALUE_FIRST_DAY_SCENARIO = 2903;
    public static int EVENT_VALUE_BUY_GOLD = 2908;
    public static int EVENT_VALUE_BUY_SILVER = 3012;
    public static int EVENT_VALUE_BUY_BRONZE = 3013;

    /**
     * 各イベントのLTVに対する値の変換メソッド。
     * イベントに対して数字を一意に変換
     * @return
     */
    public int getEventValue() {
        // Every constant has its own case, so default is not reached by any of them. The IDs are
        // public mutable static fields, so assigning one changes what every later call returns.
        switch (this) {
        case tutorial_end:
            return EVENT_VALUE_TUTORIAL_END;
        case end_first_day_scenario:
            return EVENT_VALUE_FIRST_DAY_SCENARIO;
        case buy_gold:
            return EVENT_VALUE_BUY_GOLD;
        case buy_silver:
            return EVENT_VALUE_BUY_SILVER;
        case buy_bronze:
            return EVENT_VALUE_BUY_BRONZE;
        default:
            return 0;
        }
    }
}
