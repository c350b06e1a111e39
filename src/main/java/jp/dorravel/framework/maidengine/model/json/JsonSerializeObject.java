/*
 * Base for Gson models that returns a fresh builder limited to @Expose fields, so each caller can
 * add adapters without affecting others.
 */
package jp.dorravel.framework.maidengine.model.json;

import com.google.gson.GsonBuilder;

import java.io.Serializable;

/**
 * JSONと相互変換するモデルの基底クラス。
 * @Exposeの付いたフィールドだけを変換します。
 */
@SuppressWarnings("serial")
public abstract class JsonSerializeObject implements Serializable {

	public static GsonBuilder getGsonBuilder() {
		return new GsonBuilder().excludeFieldsWithoutExposeAnnotation();
	}
}
