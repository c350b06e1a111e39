/*
 * Keeps one shared instance that records which permissions in a list are not yet granted, plus one
 * result per entry of that list. checkPermission builds both from the current grant state. The
 * caller passes the pending list to requestPermissions. When the system answers, updateResultList
 * writes the answers into the slots that were denied, in order. getResultList then gives one
 * result per entry of the original list, and getStringFormatResult joins such an array with commas
 * for logging.
 */
package jp.dorravel.novel.famille.app.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.ArrayList;

/**
 * パーミッション操作
 */
public class Permission {
	
	/** パーミッションのインスタンス */
	private static Permission instance;
	/** パーミッションリスト */
	private ArrayList<String> requestPermissionList;
	/** リクエストの結果格納用(リクエストを投げても可否判断がつくまで時間がかかる為) */
	private int[] resultList;
	
	/**
	 * インスタンス取得
	 * @return
	 */
	public static Permission getInstance() {
		// The instance is created on first call, and this check-and-set has no locking.
		if (instance == null) {
			instance = new Permission();
		}
		return instance;
	}
	
	/**
	 * パーミッションリスト保持/権限付与済みチェック
	 * @param activity
	 * @param permissionList
	 * @return true = 未だパーミッションリクエストが投げてない
	 * @return false = 全てのパーミッションリクエストが投げられているのでプロセス実行。
	 */
	public boolean checkPermission(Activity activity, ArrayList<String> permissionList) {
		// Each call replaces both the result array and the pending list, so results from an
		// earlier check are dropped.
		resultList = new int[permissionList.size()];
		requestPermissionList = new ArrayList<String>();
		
		// 必要なものだけを取得する
		for (int i=0; i < permissionList.size(); i++) {
			if (ContextCompat.checkSelfPermission(activity, permissionList.get(i)) != PackageManager.PERMISSION_GRANTED) {
				// 必要権限が付与されてない
				Log.i(toString(), "do not have permission :" + permissionList.get(i));
				requestPermissionList.add(permissionList.get(i));
				// Denied slots are the only ones updateResultList later overwrites with the
				// system's answers.
				resultList[i] = PackageManager.PERMISSION_DENIED;
			} else {
				// 必要権限がすでに付与されている
				Log.i(toString(), "already have permission :" + permissionList.get(i));
				resultList[i] = PackageManager.PERMISSION_GRANTED;
			}
		}
		
		// すべての権限付与が終わっていればfalse
		return !requestPermissionList.isEmpty();
	}

	/**
	 * パーミッションリクエスト
	 */
	public void requestPermissions(Activity activity, ArrayList<String> requestPermissionList, int requestCode) {
		//ダイアログを表示する
		Log.i(toString(), "requestPermissions");
		String[] requestArray = requestPermissionList.toArray(new String[requestPermissionList.size()]);
		// No request is made when nothing is pending, so no dialog appears for an empty list.
		if (requestArray != null && requestArray.length != 0) {
			ActivityCompat.requestPermissions(activity, requestArray, requestCode);
		}
	}
	
	/**
	 * パーミッションリスト保持
	 * @param requestPermissionList 現在必要なパーミッションリスト
	 */
	public void setPermissionList(ArrayList<String> requestPermissionList) {
		this.requestPermissionList = requestPermissionList;
	}
	
	/**
	 * 現在のパーミッションリスト取得
	 * @return
	 */
	public ArrayList<String> getPermissionList() {
		return requestPermissionList;
	}
	
	/**
	 * 結果リスト更新
	 * @param result パーミッション結果リスト
	 */
	public void updateResultList(int[] result) {
		if (resultList == null || result == null) return;
		
		int count = 0;
		// result holds answers only for the permissions that were requested, in request order, so
		// count walks result while i walks the full list. For example, slots [GRANTED, DENIED,
		// DENIED] with result [GRANTED, DENIED] become [GRANTED, GRANTED, DENIED].
		for (int i=0; i < resultList.length; i++) {
			// 初回リクエストで既に権限付与済みのものはそのままにしておく。
			if (resultList[i] == PackageManager.PERMISSION_GRANTED)	continue;
			// 配列の終端に達した場合は終了
			if (count >= result.length) break;
			
			resultList[i] = result[count];
			count ++;
		}
	}
	
	/**
	 * 結果リスト取得
	 * @return
	 */
	public int[] getResultList() {
		return resultList;
	}
	
	/**
	 * パーミッション結果をロギング用のフォーマットに変換
	 * @param result
	 * @return
	 */
	public String getStringFormatResult(int[] result) {
		if (result == null) {
			return "";
		} else {
			StringBuilder sb = new StringBuilder();
			// Commas go only between values, so {0, -1} gives "0,-1" and an empty array gives an
			// empty string.
			for (int i=0; i < result.length;i++) {
				sb.append(result[i]);
				if (i < result.length -1) {
					sb.append(",");
				}
			}
			return sb.toString();
		}
	}
}
