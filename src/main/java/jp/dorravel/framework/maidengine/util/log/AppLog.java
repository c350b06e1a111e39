/*
 * Sends debug and error lines to android.util.Log with a tag made of a name and a channel number
 * in brackets, e.g. AppLog[2] for loge(2, ...) or Game[0]. The channel is passed in as a number or
 * read from a LogChannel annotation on the owner's class, with 0 when the class has none.
 */
package jp.dorravel.framework.maidengine.util.log;

import android.util.Log;

/**
 * android.util.Log へ出力するログ。
 * 引数が渡されたときだけ書式化します(引数なしのメッセージは % を含んでもそのまま出力)。
 */
public class AppLog {

	private static final String TAG = "AppLog";

	public static void logd(int channel, String format, Object... args) {
		Log.d(tag(TAG, channel), format(format, args));
	}

	public static void loge(int channel, String format, Object... args) {
		Log.e(tag(TAG, channel), format(format, args));
	}

	/**
	 * ownerのクラス名と@LogChannelのチャンネルをタグにして出力します。
	 */
	public static void d(Object owner, String format, Object... args) {
		Log.d(tag(owner), format(format, args));
	}

	public static void e(Object owner, String format, Object... args) {
		Log.e(tag(owner), format(format, args));
	}

	private static String tag(Object owner) {
		Class<?> clazz = owner.getClass();
		LogChannel channel = clazz.getAnnotation(LogChannel.class);
		// 無名クラスでも名前が残るよう、パッケージを除いたバイナリ名を使う(例: Game$1)
		String name = clazz.getName().substring(clazz.getName().lastIndexOf('.') + 1);
		return tag(name, channel == null ? 0 : channel.channel());
	}

	private static String tag(String name, int channel) {
		return name + "[" + channel + "]";
	}

	private static String format(String format, Object... args) {
		// With no arguments the text is printed as given, so a message like "100%" cannot make
		// String.format throw; a null format becomes the text "null".
		if (args == null || args.length == 0) {
			return String.valueOf(format);
		}
		return String.format(format, args);
	}
}
