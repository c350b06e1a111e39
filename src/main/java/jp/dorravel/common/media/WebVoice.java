/*
 * Maps a voice name to its cached OGG file under voice/ in Storage, giving either the file's
 * absolute path or whether it is cached.
 */
package jp.dorravel.common.media;

import android.content.Context;

import jp.dorravel.framework.maidengine.util.Storage;

/**
 * ダウンロード済みのボイス(キャッシュの voice/&lt;voice&gt;.ogg)を扱います。
 */
public class WebVoice {

	/**
	 * A voice named "a" becomes the cache path voice/a.ogg.
	 */
	private static final String PATH_FORMAT = "voice/%s.ogg";

	private Context mContext;

	public WebVoice(Context context) {
		mContext = context;
	}

	/**
	 * @return ボイスファイルの絶対パス。
	 */
	public String getFilePath(String voice) {
		return Storage.getLocalCacheFile(mContext, String.format(PATH_FORMAT, voice)).getAbsolutePath();
	}

	public boolean isExist(String voice) {
		return Storage.hasLocalCache(mContext, String.format(PATH_FORMAT, voice));
	}
}
