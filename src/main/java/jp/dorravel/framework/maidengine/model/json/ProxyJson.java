/*
 * Base type for parsed response envelopes: subclasses supply the payload through getContent or
 * getContentList, while this class holds shared metadata such as version, cache lifetime,
 * maintenance flag, error and static-file settings. Time fields are kept in whole seconds as
 * received and exposed in milliseconds, so getters multiply by 1000 and setters divide. parse
 * turns a JSON string into any JsonSerializeObject subclass using the base Gson builder.
 */
package jp.dorravel.framework.maidengine.model.json;

import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;
import java.util.Map;

public abstract class ProxyJson<T extends JsonSerializeObject> extends JsonSerializeObject {

	@Expose
	private long timestamp = 0;

	@Expose
	private long version = 0;

	@Expose
	private long cache_lifetime = 0;

	/**
	 * Only the value 1 counts as maintenance. Any other number means no maintenance.
	 */
	@Expose
	private int is_maintenance = 0;

	/**
	 * Any non-null value, even an empty string, makes hasError true.
	 */
	@Expose
	private String error = null;

	@Expose
	private String location = null;

	/** 静的ファイルバージョン */
	@Expose
	@SerializedName("static_version")
	private int staticVersion = 0;

	/** 静的ファイルホスト名 */
	@Expose
	@SerializedName("static_hostname")
	private String staticHostname = null;


	public int getStaticVersion() {
		return staticVersion;
	}

	public void setStaticVersion(int staticVersion) {
		this.staticVersion = staticVersion;
	}

	public String getStaticHostname() {
		return staticHostname;
	}

	public void setStaticHostname(String staticHostname) {
		this.staticHostname = staticHostname;
	}

	public boolean isMaintenance() {
		return is_maintenance == 1;
	}

	public boolean isVersionUp(ProxyJson compareJson) {
		// True only for a strictly higher version. Equal versions give false.
		return version > compareJson.version;
	}

	public long getVersion() {
		return version;
	}

	public void setVersion(long version) {
		this.version = version;
	}

	public long getCacheLifetime() {
		return cache_lifetime * 1000;
	}

	public void setCacheLifetime(long cacheLifetimeMills) {
		// Integer division drops the remainder, so 1500 ms is stored as 1 s and read back as 1000
		// ms.
		this.cache_lifetime = cacheLifetimeMills / 1000;
	}

	public boolean isExpireCacheLifetime(long compareMillisecond) {
		// Example: timestamp 1000 s and lifetime 60 s expire only once compareMillisecond passes
		// 1,060,000. Exactly equal is not yet expired.
		return getTimestamp() + getCacheLifetime() < compareMillisecond;
	}

	public boolean isExpireCacheLifetime() {
		return isExpireCacheLifetime(System.currentTimeMillis());
	}

	/**
	 *
	 * @return タイムスタンプをミリ秒で返す。
	 */
	public long getTimestamp() {
		return timestamp * 1000;
	}

	/**
	 * タイムスタンプをミリ秒でセットする。
	 *
	 * @param millisecond
	 */
	public void setTimestamp(long millisecond) {
		this.timestamp = millisecond / 1000;
	}

	public Date getDate() {
		return new Date(getTimestamp());
	}

	public boolean hasError() {
		return error != null;
	}

	public String getError() {
		return error;
	}

	public abstract T getContent();

	public abstract List<T> getContentList();

	public boolean hasContent() {

		boolean result = false;

		T content = getContent();
		List<T> contentList = getContentList();

		// Single content takes priority, and the list is checked only when content is null. If
		// both are null the result is false.
		if (content != null) {

			result = true;
			// A Map counts only when it has entries. Any other non-null content counts as present.
			if (content instanceof Map) {
				result = !((Map)content).isEmpty();
			}

		} else if (contentList != null) {
			result = !contentList.isEmpty();
		}

		return result;
	}

	public static <T extends JsonSerializeObject> T parse(String jsonString, Class<T> clazz) throws JsonSyntaxException {
		// Uses the base builder, not AuthInfo's date-format builder. Malformed input throws
		// JsonSyntaxException.
		return getGsonBuilder()
				.create()
				.fromJson(jsonString, clazz);
	}

}
