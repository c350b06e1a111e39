/*
 * Receives prefetch progress as files done out of the total, then either success or the failed
 * URL.
 */
package jp.dorravel.framework.maidengine.client;

public interface ResourceLoaderListener {

	public void onSuccess(String url);

	public void onError(String url);

	public void onProgress(int count, int MAX);
}
