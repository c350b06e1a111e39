/*
 * Runs the banner ad service only on the first launch, judged by a launch counter in the default
 * shared preferences, and increments that counter on every call.
 */
package jp.dorravel.novel.famille.client.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import bannerAdManager.BannerAdService;

/**
 * Banners広告
 *
 */
public class BannerAdClient {
    /** 起動回数 */
    private static final String KEY_LAUNCH_COUNT = "launch_count";

    /**
     * バナー画像広告の初期化
     *
     * @param applicationContext
     */
    public static void check(Context applicationContext) {
        if (isFirstTimeInstall(applicationContext)) {
            BannerAdService service = new BannerAdService(applicationContext);
            service.process();
        }
        // 起動回数カウントアップ
        countUpLaunch(applicationContext);

    }

    /**
     * 初回インストールかどうか
     *
     * @param context
     * @return true: 初回起動
     */
    private static boolean isFirstTimeInstall(final Context context) {
        final SharedPreferences pref =
                PreferenceManager.getDefaultSharedPreferences(context);
        int launchCount = pref.getInt(KEY_LAUNCH_COUNT, 0);
        // A missing key reads as 0, so a fresh install counts as the first launch; once
        // countUpLaunch has stored 1, this returns false.
        return launchCount < 1;
    }

    /**
     * 起動回数をカウントアップ
     */
    private static void countUpLaunch(Context context) {
        final SharedPreferences pref =
                PreferenceManager.getDefaultSharedPreferences(context);
        int launchCount = pref.getInt(KEY_LAUNCH_COUNT, 0) + 1;
        // apply writes to disk asynchronously, but later reads in this process already see the new
        // count.
        pref.edit().putInt(KEY_LAUNCH_COUNT, launchCount).apply();
    }
}
