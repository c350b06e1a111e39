/*
 * Supplies the Noah SDK base client with its settings from app resources: app ID, secret key and
 * action ID strings, a debug flag, and the view IDs of the banner and reward layouts.
 */
package jp.dorravel.novel.famille.client.ad;

import android.app.Activity;

import com.lorsabex.famille.gulu.R;

import jp.dorravel.plugin.noah.NoahClient;

public class NoahClientImpl extends NoahClient {

    public NoahClientImpl(Activity activity) {
        super(activity);
    }

    @Override
    protected String getAppId() {
        // Values are read from resources on each call, so resource qualifiers or build resources
        // decide them without code changes.
        return getContext().getString(R.string.sdk_noah_app_id);
    }

    @Override
    protected String getSecretKey() {
        return getContext().getString(R.string.sdk_noah_secret_key);
    }

    @Override
    protected String getActionId() {
        return getContext().getString(R.string.sdk_noah_action_id);
    }

    @Override
    protected boolean isDebugMode() {
        return getContext().getResources().getBoolean(R.bool.sdk_noah_debug_mode);
    }

    @Override
    protected int getNoahBannerLayoutId() {
        return R.id.noah_banner_layout;
    }

    @Override
    protected int getNoahRewardLayoutId() {
        return R.id.noah_reward_layout;
    }
}
