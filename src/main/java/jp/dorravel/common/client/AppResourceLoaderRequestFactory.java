/*
 * Subclasses decide, given a context, which AppResourceLoaderRequest the app uses.
 */
package jp.dorravel.common.client;

import android.content.Context;

public abstract class AppResourceLoaderRequestFactory {

    public abstract AppResourceLoaderRequest create(Context context);
}
