/*
 * Gson model of the my-page response, read through the ProxyJson base as either a single content
 * object or a content_list. Each entry holds an invite ID that save() writes to the default
 * preferences.
 */
package jp.dorravel.common.model.json;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import jp.dorravel.framework.maidengine.model.json.JsonSerializeObject;
import jp.dorravel.framework.maidengine.model.json.ProxyJson;

/**
 * マイページ(api/mypage.json)。
 */
@SuppressWarnings("serial")
public class ProxyMyPageJson extends ProxyJson<ProxyMyPageJson.MyPage> {

	@Expose
	private MyPage content;

	@Expose
	@SerializedName("content_list")
	private List<MyPage> contentList;

	@Override
	public MyPage getContent() {
		return content;
	}

	@Override
	public List<MyPage> getContentList() {
		return contentList;
	}

	@SuppressWarnings("serial")
	public static class MyPage extends JsonSerializeObject {

		public static final String PREF_KEY_INVITE_ID = "invite_id";

		/** 招待ID */
		@Expose
		@SerializedName("invite_id")
		private String inviteId;

		public String getInviteId() {
			return inviteId;
		}

		/**
		 * 招待IDをデフォルトのプリファレンスに保存します。
		 */
		public void save(Context context) {
			// commit() writes synchronously and its result is ignored. A null inviteId removes the
			// key, because putString with null acts as a remove.
			PreferenceManager.getDefaultSharedPreferences(context)
					.edit()
					.putString(PREF_KEY_INVITE_ID, inviteId)
					.commit();
		}
	}
}
