/*
 * Supplies the app-specific parts of the debug notification. The constructor passes the activity
 * and debug flag straight to the base receiver. createDebugActionNotifier then returns a notifier
 * whose icon and texts all come from this app's resources.
 */
package jp.dorravel.novel.famille.debug;

import android.app.Activity;

import com.lorsabex.famille.gulu.R;

import jp.dorravel.common.debug.DebugActionNotifier;
import jp.dorravel.common.debug.DebugActionReceiver;

public class DebugActionReceiverImpl extends DebugActionReceiver {

	public DebugActionReceiverImpl(final Activity context, boolean isDebug) {
		super(context, isDebug);
	}

	@Override
	protected DebugActionNotifier createDebugActionNotifier(Activity context) {
		return new DebugActionNotifier(context) {
			@Override
			protected int getIconId() {
				return R.drawable.ic_launcher;
			}

			@Override
			protected String getStringContentTitle() {
				return getContext().getString(R.string.debug_notification_content_title);
			}

			@Override
			protected String getStringTicker() {
				return getContext().getString(R.string.debug_notification_ticker);
			}

			@Override
			protected String getStringMenuTop() {
				// The top-menu label uses the app debug page string, while getStringMenuDebugPage
				// below uses the web debug page string.
				return getContext().getString(R.string.debug_notification_action_app_debug_page);
			}

			@Override
			protected String getStringMenuDebugPage() {
				return getContext().getString(R.string.debug_notification_action_web_debug_page);
			}
		};
	}
}
