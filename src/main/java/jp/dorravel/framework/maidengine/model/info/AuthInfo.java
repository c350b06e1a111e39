/*
 * Keeps one install identity per process, made of a random UUID, a hashed device identifier and a
 * timestamp, saved as JSON in both the default preferences and a private "backup" preferences
 * file. getInstance calls load once, and load reads the default store first, then the backup, and
 * builds and saves a new identity only when both are empty. save, load and toEncryptedJson all go
 * through toString and getGsonBuilder, so stored and exported JSON share the same date format. A
 * parsed instance gets its context back in load before anything that needs it runs.
 */
package jp.dorravel.framework.maidengine.model.info;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import java.sql.Timestamp;
import java.util.Date;

import jp.dorravel.framework.maidengine.model.json.JsonDateSerializer;
import jp.dorravel.framework.maidengine.model.json.JsonSerializeObject;
import jp.dorravel.framework.maidengine.util.Security;

/**
 * アプリの認証情報を管理します。
 * 以下を行います。
 *   - 保存。
 *   - 暗号化データの出力。
 */
@SuppressWarnings("serial")
public class AuthInfo extends JsonSerializeObject {
	
	/**
	 * Name of the second store. load falls back to it when the default preferences hold no JSON.
	 */
	public static final String PREFERENCE_NAME_BACKUP = "backup"; 
	public static final String PREF_KEY_AUTH_INFO = "auth_info"; 
	/**
	 * Used both for writing and for parsing Date fields, so saved timestamps read back the same
	 * way.
	 */
	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	
	/**
	 * Set on the first getInstance call. Later calls ignore their context argument and return this
	 * object.
	 */
	private static AuthInfo instance;

	@Expose
	private String uuid;
	
	@Expose
	private String device_id;

	@Expose
	private Date timestamp;
	
	private Context mContext;
	
	/**
	 * Builds a brand-new identity. load does this only when neither store has saved JSON.
	 */
	protected AuthInfo(Context context) {
		mContext = context;
		init(context);
	}
	
	public static AuthInfo getInstance(Context context) {
		if (instance == null) {
			instance = load(context);
		}
		return instance;
	}

	private void init(Context context) {
		timestamp = new Timestamp(System.currentTimeMillis());
		device_id = readDeviceId(context);
		// A fresh random value on every call, so a new identity never reuses an earlier UUID.
		uuid = java.util.UUID.randomUUID().toString();
	}

	/**
	 * Only changes the in-memory value. load persists it just when save runs afterwards.
	 */
	protected void update() {
		timestamp = new Timestamp(System.currentTimeMillis());
	}
	

	/**
	 * uuidをセットします。
	 * @param uuid
	 */
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	
	protected void save() {
		// Throws, for example, after setUuid(null). Nothing is written in that case.
		if (uuid == null || device_id == null)
			throw new RuntimeException("UUID or DeveiceID is null.");

		String data = this.toString();
		// The same string goes to both stores, and commit writes synchronously before returning.
		AuthInfo.pref(mContext).edit().putString(PREF_KEY_AUTH_INFO, data).commit();
		AuthInfo.prefBackup(mContext).edit().putString(PREF_KEY_AUTH_INFO, data).commit();
	}

	
	/**
	 * 保存されたデータを読込みます。
	 * @param context
	 * @return
	 */
	protected static AuthInfo load(Context context) {

		String json = AuthInfo.pref(context).getString(PREF_KEY_AUTH_INFO, null);
		if(json == null) {
			// リストアから復帰
			
			json = prefBackup(context).getString(PREF_KEY_AUTH_INFO, null);
			if(json == null) {
				AuthInfo info = new AuthInfo(context);
				info.save();
				return info;			
			}
		}

		// Reached with JSON from either store.
		AuthInfo info = getGsonBuilder().create().fromJson(json, AuthInfo.class);
		// Parsing leaves no context, and save and toEncryptedJson both need one, so it is set
		// first.
		info.setContext(context);
		info.update();
		
		// Rewrites both stores when the backup copy is missing. Otherwise the refreshed timestamp
		// is kept in memory only.
		if(!isBackedUp(context)) {
			info.save();
		}
			
		return info;
	}

	
	protected static SharedPreferences pref(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	
	protected static SharedPreferences prefBackup(Context context) {
		return context.getSharedPreferences(PREFERENCE_NAME_BACKUP, Context.MODE_PRIVATE);
	}

	
	/**
	 * このデバイスのデバイスIDを生成します。
	 * @param context
	 * @return ハッシュ化済みのデバイスID。
	 */
	private String readDeviceId(Context context) {

		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceID = tm.getDeviceId();
		
		if (deviceID == null) {
		
			// When getDeviceId gives null, builds a value such as "maker,device,serial" from build
			// properties.
			deviceID = TextUtils.join(
							 ","
							 ,new String[] {
									  Build.MANUFACTURER
					 				 ,Build.DEVICE
					 				 ,Build.SERIAL
									 }
							 );
		}
		
		// Either source is hashed, so the raw identifier is never the stored value.
		return Security.getHash(deviceID);
	}	


	/**
	 * Encrypts the same JSON that save stores. It needs mContext to be set.
	 */
	public String toEncryptedJson() {
		String json = this.toString();
		return Security.getEncryptData(mContext, "AES_KEY_16_CHARS", json);
	}
	

	public String toString() {
		return getGsonBuilder().create().toJson(this);
	}

	
	public static GsonBuilder getGsonBuilder() {
		return JsonSerializeObject.getGsonBuilder()
				.setDateFormat(DATE_FORMAT)
				.registerTypeAdapter(Date.class,
						new JsonDateSerializer().addFormat(DATE_FORMAT));
	}

	
	/**
	 * Checks only the backup store, not the default preferences.
	 */
	protected static boolean isBackedUp(Context context) {
		return prefBackup(context).getString(PREF_KEY_AUTH_INFO, null) != null;
	}


	public String getUuid() {
		return uuid;
	}


	public String getDeviceId() {
		return device_id;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public Context getContext() {
		return mContext;
	}

	public void setContext(Context context) {
		mContext = context;
	}

}
