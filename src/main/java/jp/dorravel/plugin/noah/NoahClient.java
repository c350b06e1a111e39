/*
 * Base for a Noah SDK client. The constructor connects the SDK with the app id, key, action id and
 * debug flag from the subclass, then shows the banner. showOffer opens the offer wall in the
 * reward layout. The abstract getters are called from this constructor, before a subclass's own
 * fields are initialised, so their values cannot come from fields the subclass sets in its
 * constructor.
 */
package jp.dorravel.plugin.noah;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import jp.dorravel.framework.maidengine.util.log.AppLog;
import noahsdk.NoahSdk;

/**
 * Noah広告SDKのクライアント. Subclasses supply the SDK settings and the layout ids.
 */
public abstract class NoahClient {

    private Activity mActivity;

    /**
     * Connects to the SDK and puts its banner into the banner layout of the activity's current
     * content view.
     */
    public NoahClient(Activity activity) {
        mActivity = activity;
        NoahSdk.connect(activity.getApplicationContext(), getAppId(), getSecretKey(), getActionId(), isDebugMode());
        // findViewById searches the activity's current content view, so the layout holding the
        // banner id must be set before this runs, or the cast passes null to showBanner.
        NoahSdk.showBanner((ViewGroup) activity.findViewById(getNoahBannerLayoutId()));
    }

    public Context getContext() {
        return mActivity;
    }

    /**
     * @return true: オファーを表示できる
     */
    public boolean getOfferFlag() {
        return NoahSdk.getOfferFlag();
    }

    /**
     * オファーウォールを表示する. Rewards are shown in the reward layout.
     */
    public void showOffer() {
        AppLog.d(this, "[noah] show offer");
        // The reward layout is looked up on every call, so it must be in whatever content view is
        // shown at that moment.
        NoahSdk.showOfferWall(mActivity, (ViewGroup) mActivity.findViewById(getNoahRewardLayoutId()));
    }

    protected abstract String getAppId();

    protected abstract String getSecretKey();

    protected abstract String getActionId();

    protected abstract boolean isDebugMode();

    protected abstract int getNoahBannerLayoutId();

    protected abstract int getNoahRewardLayoutId();
}
