/*
 * Reports whether text parses with Gson as a JSON object or array. A bare number, string or
 * literal, or malformed text, gives false.
 */
package jp.dorravel.framework.maidengine.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

/**
 * 文字列の書式チェック。
 */
public class FormatCheck {

	/**
	 * @return JSONのオブジェクトまたは配列として読めるときtrue。
	 */
	public static boolean isJson(String text) {
		try {
			JsonElement element = JsonParser.parseString(text);
			return element.isJsonObject() || element.isJsonArray();
		} catch (JsonParseException e) {
			return false;
		}
	}
}
