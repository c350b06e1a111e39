/*
 * Gson adapter for Date that writes with the first format added and reads by trying each format in
 * order. It always uses Locale.US, so month and day names don't follow the device locale.
 */
package jp.dorravel.framework.maidengine.model.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Dateの変換。
 * 書き出しは最初に追加した書式、読込みは追加したいずれかの書式で行います。
 */
public class JsonDateSerializer implements JsonSerializer<Date>, JsonDeserializer<Date> {

	private final List<String> mFormats = new ArrayList<String>();

	public JsonDateSerializer addFormat(String format) {
		mFormats.add(format);
		return this;
	}

	@Override
	public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
		// A new SimpleDateFormat per call keeps that class's unsynchronized state from being
		// shared between threads. At least one format must be added before writing, or get(0)
		// throws.
		return new JsonPrimitive(new SimpleDateFormat(mFormats.get(0), Locale.US).format(src));
	}

	@Override
	public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {
		String text = json.getAsString();
		// The first format that parses wins, and parse(String) accepts trailing text, so a shorter
		// format listed first can match a longer string.
		for (String format : mFormats) {
			try {
				return new SimpleDateFormat(format, Locale.US).parse(text);
			} catch (ParseException e) {
				// 次の書式を試す
			}
		}
		throw new JsonParseException("unparseable date: " + text);
	}
}
