/*
 * Collects the package name, version name and code, OS release and SDK level at construction.
 * toJson writes them as JSON with snake_case keys, using the Gson that keeps only @Expose fields.
 */
package jp.dorravel.framework.maidengine.model.info;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jp.dorravel.framework.maidengine.model.json.JsonSerializeObject;

/**
 * アプリとOSのバージョン情報。
 */
@SuppressWarnings("serial")
public class AppInfo extends JsonSerializeObject {

	@Expose
	@SerializedName("package_name")
	private String packageName;

	@Expose
	@SerializedName("version_name")
	private String versionName;

	@Expose
	@SerializedName("version_code")
	private int versionCode;

	@Expose
	@SerializedName("os_version")
	private String osVersion;

	@Expose
	@SerializedName("sdk_int")
	private int sdkInt;

	public AppInfo(Context context) {
		packageName = context.getPackageName();
		try {
			// If the package lookup fails, versionName stays null and versionCode stays 0, while
			// the other fields are still filled.
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
			versionName = info.versionName;
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		osVersion = Build.VERSION.RELEASE;
		sdkInt = Build.VERSION.SDK_INT;
	}

	public String toJson() {
		// Only @Expose fields are written, with key names from @SerializedName, such as
		// "version_code".
		return getGsonBuilder().create().toJson(this);
	}
}
