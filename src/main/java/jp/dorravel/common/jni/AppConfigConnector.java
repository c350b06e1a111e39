/*
 * A lazy singleton that reads site_url from resources and keeps string settings in the default
 * shared preferences of the context given to setContext. setContext must run before any other
 * call, because every getter goes through mContext. The story and resource-list URLs are built by
 * formatting the site URL with a story id.
 */
package jp.dorravel.common.jni;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lorsabex.famille.gulu.R;

/**
 * アプリの設定値への窓口(シングルトン)。
 * アプリ起動時に setContext でアプリケーションコンテキストを受け取ります。
 */
public class AppConfigConnector {

	private static final String STORY_JSON_URL_FORMAT = "%sstory/%s.json";
	private static final String RESOURCE_LIST_JSON_URL_FORMAT = "%sstory/%s/resource_list.json";

	private static AppConfigConnector instance;

	private Context mContext;

	public static AppConfigConnector getInstance() {
		if (instance == null) {
			instance = new AppConfigConnector();
		}
		return instance;
	}

	public void setContext(Context applicationContext) {
		mContext = applicationContext;
	}

	public String getString(String key, String defaultValue) {
		return pref().getString(key, defaultValue);
	}

	public void putString(String key, String value) {
		// commit writes synchronously, so the value is on disk when this returns.
		pref().edit().putString(key, value).commit();
	}

	/**
	 * ゲームサーバーのURL(site_url、末尾は/)。
	 */
	public String getSiteUrl() {
		return mContext.getString(R.string.site_url);
	}

	public String getStoryJsonUrl(String storyId) {
		// With story id s1, this gives site_url followed by story/s1.json.
		return String.format(STORY_JSON_URL_FORMAT, getSiteUrl(), storyId);
	}

	public String getResourceListJsonUrl(String storyId) {
		return String.format(RESOURCE_LIST_JSON_URL_FORMAT, getSiteUrl(), storyId);
	}

	private SharedPreferences pref() {
		return PreferenceManager.getDefaultSharedPreferences(mContext);
	}
}
