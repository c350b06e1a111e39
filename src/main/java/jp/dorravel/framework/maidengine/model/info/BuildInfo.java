/*
 * Captures the device model, manufacturer, OS release and SDK level at construction, and
 * toString() returns them as JSON.
 */
package jp.dorravel.framework.maidengine.model.info;

import android.os.Build;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jp.dorravel.framework.maidengine.model.json.JsonSerializeObject;

/**
 * 端末の情報。
 */
@SuppressWarnings("serial")
public class BuildInfo extends JsonSerializeObject {

	@Expose
	private String model = Build.MODEL;

	@Expose
	private String manufacturer = Build.MANUFACTURER;

	@Expose
	@SerializedName("os_version")
	private String osVersion = Build.VERSION.RELEASE;

	@Expose
	@SerializedName("sdk_int")
	private int sdkInt = Build.VERSION.SDK_INT;

	public String toString() {
		return getGsonBuilder().create().toJson(this);
	}
}
