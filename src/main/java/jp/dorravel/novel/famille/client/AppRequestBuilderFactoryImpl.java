/*
 * Gives the request builder base class the device's GCM registration ID, read through the context
 * passed at construction, as its push token.
 */
package jp.dorravel.novel.famille.client;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;

import jp.dorravel.common.client.AppRequestBuilderFactory;

public class AppRequestBuilderFactoryImpl extends AppRequestBuilderFactory {

	public AppRequestBuilderFactoryImpl(Context context) {
		super(context);
	}

	@Override
	protected String getPushToken() {
		return GCMRegistrar.getRegistrationId(getContext());
	}

}
