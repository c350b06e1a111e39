/*
 * Loads and caches app resources on top of ResourceLoader. It hands out a shared foreground
 * instance, a separate shared background instance, or a fresh one, all built from an application
 * context. One path reads a locally cached resource-list JSON for a story and queues a prefetch
 * for every next scenario it names. The other path fetches the my-page proxy JSON to obtain the
 * invite id, then saves it or passes it to a callback. Both my-page requests call start() once
 * registered and report through the overridable onRequestSuccess and onRequestFailed hooks.
 */
package jp.dorravel.common.client;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;

import jp.dorravel.common.jni.AppConfigConnector;
import jp.dorravel.common.model.json.ProxyMyPageJson;
import jp.dorravel.framework.maidengine.client.ResourceLoader;
import jp.dorravel.framework.maidengine.client.ResourceLoaderListener;
import jp.dorravel.framework.maidengine.client.ResourceLoaderRequest;
import jp.dorravel.framework.maidengine.client.VolleyRequestBuilderFactory;
import jp.dorravel.framework.maidengine.model.json.ProxyResourceListJson;
import jp.dorravel.framework.maidengine.util.Storage;
import jp.dorravel.framework.maidengine.util.log.AppLog;

public class AppResourceLoader extends ResourceLoader {

    /**
     * Two independent lazily created singletons, so foreground and background work keep separate
     * loader state; each is created on its first request and kept for the life of the process.
     */
    private static AppResourceLoader mInstance;
    private static AppResourceLoader mBackgroundInstance;

    /**
     * Returns the shared foreground loader, creating it on first call; later calls reuse the first
     * instance whatever context they pass.
     */
    public static AppResourceLoader getInstance(Context applicationContext) {
        // An Activity context is refused because the instance is held statically and would
        // otherwise keep that activity alive.
        if (applicationContext instanceof Activity) {
            throw new RuntimeException("Resource Loader should be use on applicationContext. DON'T use activity context.");
        }

        if (mInstance == null) {
            mInstance = new AppResourceLoader(applicationContext);
        }

        return mInstance;
    }
    /**
     * Same contract as getInstance but backed by a second static field, so it never returns the
     * foreground instance.
     */
    public static AppResourceLoader getBackgroundInstance(Context applicationContext) {
        if (applicationContext instanceof Activity) {
            throw new RuntimeException("Resource Loader should be use on applicationContext. DON'T use activity context.");
        }

        if (mBackgroundInstance == null) {
            mBackgroundInstance = new AppResourceLoader(applicationContext);
        }

        return mBackgroundInstance;
    }
    /**
     * Unlike the two getters, this neither rejects an Activity context nor caches the result; each
     * call yields a separate loader.
     */
    public static AppResourceLoader create(Context applicationContext) {
        return new AppResourceLoader(applicationContext);
    }

    protected AppResourceLoader(Context context) {
        super(context);
    }

    /**
     * Prefetches resources for the stories that follow storyId, using only the resource-list file
     * already cached for storyId; nothing is downloaded for storyId itself.
     */
    public void requestPrefetchResourceFromJsonFile(ResourceLoaderRequest request, String storyId) {
        AppLog.logd(2, "[resource_loader] startPrefetch %s", storyId);
        // ファイルから取得
        final String resourceListJsonFilePath = request.getResourceListJsonFilePath(storyId);

        // Without a cached list there is no way to learn the next scenarios, so the method quietly
        // does nothing.
        if (!Storage.hasLocalCache(getContext(), resourceListJsonFilePath)) {
            AppLog.logd(2, "[main_activity] unexist %s", resourceListJsonFilePath);
            return;
        }

        // ex) resource_list.json
        // キャッシュ済み、存在している
        AppLog.logd(2, "[main_activity] exist: %s", resourceListJsonFilePath);
        final String jsonString = Storage.slurpLocalCache(getContext(), resourceListJsonFilePath);
        final ProxyResourceListJson json = ProxyResourceListJson.parse(jsonString, ProxyResourceListJson.class);

        // A parse failure or missing content ends the prefetch silently rather than throwing.
        if (json == null || json.getContent() == null) {
            return;
        }

        // A null list stops here; an empty list simply runs the loop zero times.
        final List<String> nextIds = json.getContent().getNextScenarioIdList();
        if (nextIds == null) {
            return;
        }

        for (final String nextId : nextIds) {

            // HACK: 現在のストーリーのリクエストをオーバーライドして書き換え(JSON URL)
            AppLog.logd(2, "[main_activity] next: %s", nextId);

            // Each next story gets its own request built from the caller's request, with
            // getFactory delegating to the caller's factory so every prefetch builds Volley
            // requests the same way.
            ResourceLoaderRequest eachRequest = new ResourceLoaderRequest(request) {
                @Override
                public VolleyRequestBuilderFactory getFactory() {
                    return request.getFactory();
                }
            };
            // Story and resource-list URLs come from AppConfigConnector per id, replacing the URLs
            // carried over from the current story's request.
            final String storyJsonUrl = AppConfigConnector.getInstance().getStoryJsonUrl(nextId);
            final String resourceListJsonUrl = AppConfigConnector.getInstance().getResourceListJsonUrl(nextId);
            eachRequest.setStoryId(nextId);
            eachRequest.setStoryJsonUrl(storyJsonUrl);
            eachRequest.setResourceListJsonUrl(resourceListJsonUrl);

            // The listener only logs, so a failed prefetch for one id neither stops the others nor
            // reaches the caller.
            requestPrefetchResource(eachRequest, new ResourceLoaderListener() {
                @Override
                public void onSuccess(String url) {
                    AppLog.logd(2, "[resource_loader][background_download] onSuccess storyId: %s", nextId);
                }

                @Override
                public void onError(String url) {
                    AppLog.logd(2, "[resource_loader][background_download] onError storyId: %s", nextId);
                }

                @Override
                public void onProgress(int count, int MAX) {
                    AppLog.logd(2, "[resource_loader][background_download] onProgress storyId: %s", nextId);
                }
            });
        }
    }

    /**
     * Single-method callback used by requestInviteId to return the invite id.
     */
    public interface Callback<T> {
        public void callback(T t);
    }

    /**
     * Requests the my-page JSON through requestProxyJson, saves its content, then calls start() to
     * begin processing the request.
     */
    public void requestSaveInviteId(final AppResourceLoaderRequest request) {
        requestProxyJson(ProxyMyPageJson.class,
                request.getMyPageUrl(),
                request.getMyPageJsonFilePath(),
                new Response.Listener<ProxyMyPageJson>() {
                    @Override
                    public void onResponse(ProxyMyPageJson proxyMyPageJson) {
                        AppLog.logd(2, "[resource_loader] mypage access success");

                        // An empty response is treated as a hard failure: the exception is thrown
                        // from the response listener instead of going to onRequestFailed.
                        if (proxyMyPageJson == null || proxyMyPageJson.getContent() == null) {
                            AppLog.logd(4, "[resource_loader] invite id response has no id.");
                            throw new IllegalStateException("getting invite id failed.");
                        } else {
                            AppLog.logd(2, "[resource_loader] invite id : %s", proxyMyPageJson.getContent().getInviteId());

                            // Save inviteId
                            proxyMyPageJson.getContent().save(getContext());

                            // Runs only after the content has been saved, so an override can rely
                            // on the stored invite id.
                            onRequestSuccess(request.getMyPageUrl());
                        }
                    }
                },
                new Response.ErrorListener() {
                    // Logs every detail Volley gives about the failure before handing it to the
                    // onRequestFailed hook.
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        AppLog.logd(4, "[resource_loader] mypage access failed.");
                        Log.e(toString(), "volleyError : " + volleyError.toString());
                        Log.e(toString(), "volleyError networkResponse : " + volleyError.networkResponse);
                        Log.e(toString(), "volleyError getCause : " + volleyError.getCause());
                        Log.e(toString(), "volleyError getMessage : " + volleyError.getMessage());
                        Log.e(toString(), "volleyError getLocalizedMessage : " + volleyError.getLocalizedMessage());

                        onRequestFailed(volleyError);
                    }
                }
        );

        // リクエスト開始!
        start();
    }

    /**
     * Same request as requestSaveInviteId but nothing is saved; the invite id is delivered to
     * successCallback instead.
     */
    public void requestInviteId(final AppResourceLoaderRequest request, final Callback<String> successCallback) {
        requestProxyJson(ProxyMyPageJson.class,
                request.getMyPageUrl(),
                request.getMyPageJsonFilePath(),
                new Response.Listener<ProxyMyPageJson>() {
                    @Override
                    public void onResponse(ProxyMyPageJson proxyMyPageJson) {
                        AppLog.logd(2, "[resource_loader] mypage access success");

                        if (proxyMyPageJson == null ||
                            proxyMyPageJson.getContent() == null)
                        {
                            AppLog.logd(4, "[resource_loader] invite id response has no id.");
                            throw new IllegalStateException("getting invite id failed.");
                        } else {
                            AppLog.logd(2, "[resource_loader] invite id : %s", proxyMyPageJson.getContent().getInviteId());
                            // The callback runs before onRequestSuccess, so an exception thrown by
                            // the callback means the success hook is not called.
                            successCallback.callback(proxyMyPageJson.getContent().getInviteId());

                            onRequestSuccess(request.getMyPageUrl());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        AppLog.logd(4, "[resource_loader] mypage access failed.");
                        onRequestFailed(volleyError);
                    }
                }
        );

        // リクエスト開始!
        start();
    }

    /**
     * Empty hook called with the my-page URL after a successful invite-id response; subclasses
     * override it.
     */
    protected void onRequestSuccess(String url) {
        // リクエスト成功後に処理したい場合はoverrideする
    }

    /**
     * Empty hook called with the Volley error when the my-page request fails.
     */
    protected void onRequestFailed(VolleyError volleyError) {
        // リクエストエラー後に処理したい場合はoverrideする
    }
}
