/*
 * Plays voice, BGM and sound effects through one lazily created SoundPlayer per kind. All three
 * share the context stored by setContext, which must be called before the first play.
 */
package jp.dorravel.framework.maidengine.util;

import android.content.Context;
import android.text.TextUtils;

import jp.dorravel.framework.maidengine.util.audio.SoundPlayer;

/**
 * ボイス、BGM、SEを種類ごとに1つのSoundPlayerで再生します。
 * アプリ起動時に setContext でアプリケーションコンテキストを受け取ります。
 */
public class AudioProcessor {

	private static Context sContext;
	private static SoundPlayer sVoicePlayer;
	private static SoundPlayer sBgmPlayer;
	private static SoundPlayer sSePlayer;

	public static void setContext(Context applicationContext) {
		sContext = applicationContext;
	}

	/**
	 * @param path assetのパス、または/から始まるファイルのパス。
	 * @throws IllegalArgumentException pathがnullまたは空のとき。
	 */
	public static boolean playVoice(String path) {
		// The path is checked before any player is made, so an empty path throws without creating
		// a player.
		checkPath(path);
		if (sVoicePlayer == null) {
			sVoicePlayer = new SoundPlayer(sContext);
		}
		return sVoicePlayer.play(path);
	}

	public static boolean playBgm(String path) {
		checkPath(path);
		if (sBgmPlayer == null) {
			sBgmPlayer = new SoundPlayer(sContext);
		}
		return sBgmPlayer.play(path);
	}

	public static void stopBgm() {
		// Does nothing if no BGM has been played yet, since the player exists only after the first
		// playBgm.
		if (sBgmPlayer != null) {
			sBgmPlayer.stop();
		}
	}

	public static boolean playSe(String path) {
		checkPath(path);
		if (sSePlayer == null) {
			sSePlayer = new SoundPlayer(sContext);
		}
		return sSePlayer.play(path);
	}

	private static void checkPath(String path) {
		if (TextUtils.isEmpty(path)) {
			throw new IllegalArgumentException("path is empty.");
		}
	}
}
