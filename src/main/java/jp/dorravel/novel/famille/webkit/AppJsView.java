/*
 * Supplies this app's JsView configuration: a setting object that creates the AppJsObject bridge
 * and the app's request builder factory.
 */
package jp.dorravel.novel.famille.webkit;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import jp.dorravel.common.webkit.JsObjectInterface;
import jp.dorravel.common.webkit.JsView;
import jp.dorravel.common.webkit.JsViewSetting;
import jp.dorravel.framework.maidengine.client.VolleyRequestBuilderFactory;
import jp.dorravel.novel.famille.client.AppRequestBuilderFactoryImpl;

public class AppJsView extends JsView {

	public AppJsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AppJsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AppJsView(Context context) {
		super(context);
	}

	private JsViewSetting mJsViewSetting;

	@Override
	protected JsViewSetting createJsViewSetting() {
		// Created once and cached, so later calls return the same setting object.
		if (mJsViewSetting == null) {
			mJsViewSetting = new JsViewSetting() {
				@Override
				public JsObjectInterface getJsViewObject() {
					// Builds a new bridge on each call. The view's context must be an Activity
					// here, and it must be a Game for the bridge's own casts.
					return new AppJsObject((Activity) AppJsView.this.getContext(), AppJsView.this);
				}

				@Override
				public VolleyRequestBuilderFactory getRequestBuilderFactory() {
					return new AppRequestBuilderFactoryImpl(AppJsView.this.getContext());
				}
			};
		}
		return mJsViewSetting;
	}
}
