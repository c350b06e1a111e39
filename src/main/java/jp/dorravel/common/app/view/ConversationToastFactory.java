/*
 * Shows a long toast using the subclass's layout, with the text put into its android.R.id.message
 * TextView, and keeps the last toast shown for isShowing.
 */
package jp.dorravel.common.app.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 会話ウインドウ風のToastを表示します。
 * レイアウトはサブクラスが指定し、@android:id/message に文字列を入れます。
 */
public abstract class ConversationToastFactory {

	private Toast mToast;

	protected abstract int getLayoutId();

	public void show(Context context, String message) {
		// The layout is inflated with no parent, so its root's layout params are dropped.
		View view = LayoutInflater.from(context).inflate(getLayoutId(), null);
		((TextView) view.findViewById(android.R.id.message)).setText(message);

		// Each call replaces mToast, so isShowing only tracks the newest toast and never one shown
		// earlier.
		mToast = new Toast(context);
		mToast.setView(view);
		mToast.setDuration(Toast.LENGTH_LONG);
		mToast.show();
	}

	/**
	 * @return 最後に表示したToastが画面に出ている間true。
	 */
	public boolean isShowing() {
		return mToast != null && mToast.getView() != null && mToast.getView().isShown();
	}
}
