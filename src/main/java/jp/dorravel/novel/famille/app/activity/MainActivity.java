/*
 * Base startup activity. onCreate asks for any runtime permissions that are still missing. init is
 * empty here and is overridden by subclasses. It runs on the main thread whenever a message whose
 * what equals Process.INIT's ordinal reaches handler. Permission is a shared singleton that holds
 * the lists and results used by both checkPermissions and onRequestPermissionsResult.
 */
package jp.dorravel.novel.famille.app.activity;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

import jp.dorravel.framework.maidengine.util.log.AppLog;

/**
 * 起動の土台: 必要なパーミッションを求め、StartViewから届くINITでアプリを初期化する
 */
public class MainActivity extends Activity {

    /** handlerに送る処理 */
    public enum Process {
        INIT
    }

    /** パーミッションリクエストのコード */
    private static final int REQUEST_CODE_PERMISSION = 1;

    /** StartViewからの通知を受ける(メインスレッドで動く) */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Messages are matched by the enum's ordinal, so reordering Process changes which what
            // value means INIT; any other value is ignored.
            if (msg.what == Process.INIT.ordinal()) {
                init();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkPermissions();
    }

    /**
     * アプリの初期化(INIT)
     */
    protected void init() {
    }

    /**
     * 必要なパーミッションのうち、未許可のものをリクエストする
     */
    private void checkPermissions() {
        ArrayList<String> permissionList = new ArrayList<String>();
        permissionList.add(Manifest.permission.READ_PHONE_STATE);
        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Permission permission = Permission.getInstance();
        // A true result means some permission is still missing, and only the list Permission then
        // holds is requested; false means all are granted.
        if (permission.checkPermission(this, permissionList)) {
            permission.requestPermissions(this, permission.getPermissionList(), REQUEST_CODE_PERMISSION);
        } else {
            AppLog.d(this, "[permission] all granted: " + permission.getStringFormatResult(permission.getResultList()));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_PERMISSION) {
            Permission permission = Permission.getInstance();
            // The results are only stored and logged; init does not wait for this callback.
            permission.updateResultList(grantResults);
            AppLog.d(this, "[permission] result: " + permission.getStringFormatResult(permission.getResultList()));
        }
    }
}
