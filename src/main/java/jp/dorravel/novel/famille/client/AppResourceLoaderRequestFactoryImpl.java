/*
 * Creates resource loader requests whose getFactory returns a new AppRequestBuilderFactoryImpl on
 * the same context on every call. The context is final so the anonymous subclass can capture it.
 */
package jp.dorravel.novel.famille.client;

import android.content.Context;

import jp.dorravel.common.client.AppResourceLoaderRequest;
import jp.dorravel.common.client.AppResourceLoaderRequestFactory;
import jp.dorravel.framework.maidengine.client.VolleyRequestBuilderFactory;

public class AppResourceLoaderRequestFactoryImpl extends AppResourceLoaderRequestFactory {

	@Override
	public AppResourceLoaderRequest create(final Context context) {
		return new AppResourceLoaderRequest(context) {

			@Override
			public VolleyRequestBuilderFactory getFactory() {
				return new AppRequestBuilderFactoryImpl(context);
			}
		};
	}

}
