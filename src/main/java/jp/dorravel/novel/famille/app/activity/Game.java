/*
 * Main game activity. It shows a StartView first; when the INIT message arrives, it swaps in the
 * game layout. From then on the AppJsView page drives the app through the
 * JsObjectActivityInterface callbacks. These callbacks start store purchases, play bundled videos,
 * prefetch story resources and schedule alarms, and each one ends by loading a path or URL back
 * into the web view. mPurchaseCallbackUrl is the only state carried between calls, from
 * startPurchase to onActivityResult.
 */
package jp.dorravel.novel.famille.app.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.lorsabex.famille.gulu.BuildConfig;
import com.lorsabex.famille.gulu.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.dorravel.common.client.AppResourceLoader;
import jp.dorravel.common.client.AppResourceLoaderRequest;
import jp.dorravel.common.jni.AppConfigConnector;
import jp.dorravel.common.webkit.JsObjectActivityInterface;
import jp.dorravel.common.webkit.JsViewClientListener;
import jp.dorravel.framework.maidengine.client.ResourceLoaderListener;
import jp.dorravel.framework.maidengine.util.AudioProcessor;
import jp.dorravel.framework.maidengine.util.log.AppLog;
import jp.dorravel.novel.famille.app.view.LoadingView;
import jp.dorravel.novel.famille.client.AppResourceLoaderRequestFactoryImpl;
import jp.dorravel.novel.famille.debug.DebugActionReceiverImpl;
import jp.dorravel.novel.famille.gcm.AlarmService;
import jp.dorravel.novel.famille.webkit.AppJsView;

/**
 * ゲーム本体(ランチャーアクティビティ): スタートビューの後、ゲーム画面でトップページを開く
 */
public class Game extends AdvertisementSdkActivity implements JsObjectActivityInterface {

    /** ストアへの購入リクエストコード */
    private static final int REQUEST_CODE_PURCHASE = 1001;
    /** プラットフォームのストア(このコードの外) */
    private static final String STORE_PACKAGE = "com.android.vending";
    private static final String STORE_ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
    private static final String STORE_EXTRA_PRODUCT_ID = "productId";

    private StartView mStartView;

    private AppJsView mJsView;

    private LoadingView mLoadingView;

    private DebugActionReceiverImpl mDebugActionReceiver;

    /** 購入後に開くURL */
    private String mPurchaseCallbackUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both singletons get the application context before super.onCreate, so they are ready
        // before any of the parent classes' startup runs.
        AudioProcessor.setContext(getApplicationContext());
        AppConfigConnector.getInstance().setContext(getApplicationContext());
        super.onCreate(savedInstanceState);

        mDebugActionReceiver = new DebugActionReceiverImpl(this, BuildConfig.DEBUG);

        mStartView = new StartView(this);
        // The start view stays until INIT reaches the handler; init then replaces it with the game
        // layout.
        setContentView(mStartView);
    }

    @Override
    protected void init() {
        AppLog.d(this, "[game] init");
        // The views below can only be found after this layout is set; before it, findViewById
        // returns null.
        setContentView(R.layout.game);
        mJsView = (AppJsView) findViewById(R.id.js_view);
        mLoadingView = (LoadingView) findViewById(R.id.loading_view);
        mJsView.setJsViewClientListener(new JsViewClientListener() {
            @Override
            public void notifyStatusLoadStart(String url) {
                mLoadingView.showProgress();
            }

            @Override
            public void notifyStatusLoadFinish(String url) {
                mLoadingView.hideProgress();
            }
        });
        // super.init runs after the game layout is set because AdvertisementSdkActivity builds
        // NoahClientImpl there, and its banner goes into the current content view.
        super.init();

        startGameScene();

        // 招待IDを保存
        Context app = getApplicationContext();
        AppResourceLoader.getInstance(app).requestSaveInviteId(new AppResourceLoaderRequestFactoryImpl().create(app));
    }

    @Override
    public void startGameScene() {
        // An empty path loads the top page.
        mJsView.loadUnHashFragmentedPath("");
    }

    @Override
    public void startPurchase(String sku, String callback_url) {
        AppLog.d(this, "[game] startPurchase: %s", sku);
        // Only one callback URL is kept, so a second startPurchase before the first result comes
        // back replaces it.
        mPurchaseCallbackUrl = callback_url;
        Intent intent = new Intent(STORE_ACTION_PURCHASE);
        intent.setPackage(STORE_PACKAGE);
        intent.putExtra(STORE_EXTRA_PRODUCT_ID, sku);
        startActivityForResult(intent, REQUEST_CODE_PURCHASE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result code, including a cancel, takes the same steps: the data goes to FoxClient
        // and the web view is sent to the callback URL either way.
        if (requestCode == REQUEST_CODE_PURCHASE) {
            boolean saved = getFoxClient().savePurchaseData(data);
            AppLog.d(this, "[game] purchase result: %d saved: %b", resultCode, saved);
            mJsView.loadUrl(mPurchaseCallbackUrl);
        }
    }

    @Override
    public void startPurchaseDummy(String urlBase, String url, String productId, String callbackUrl) {
        // Both values are URL-encoded as query values, e.g. product id "a b&c" is sent as
        // product_id=a%20b%26c.
        mJsView.loadUrl(urlBase + url + "?product_id=" + Uri.encode(productId)
                + "&callback_url=" + Uri.encode(callbackUrl));
    }

    @Override
    public void showOptionMenu() {
        openOptionsMenu();
    }

    @Override
    public void startVideo(String videoPath, final String returnPath) {
        AppLog.d(this, "[game] startVideo: %s", videoPath);
        // The video view covers the whole screen above the game layout; when playback ends it
        // removes itself and the page goes to returnPath.
        final VideoView videoView = new VideoView(this);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                ((ViewGroup) videoView.getParent()).removeView(videoView);
                mJsView.loadUnHashFragmentedPath(returnPath);
            }
        });
        // VideoView is given a file path, so the asset is first copied into the app cache
        // directory.
        videoView.setVideoPath(extractAsset(videoPath).getAbsolutePath());
        addContentView(videoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        videoView.start();
    }

    @Override
    public void startStory(final String storyId, final String returnPath) {
        AppLog.d(this, "[game] startStory: %s", storyId);
        final Context app = getApplicationContext();
        final AppResourceLoaderRequest request = new AppResourceLoaderRequestFactoryImpl().create(app);
        request.setStoryId(storyId);
        request.setStoryJsonUrl(AppConfigConnector.getInstance().getStoryJsonUrl(storyId));
        request.setResourceListJsonUrl(AppConfigConnector.getInstance().getResourceListJsonUrl(storyId));

        // The bar is reset and shown before the request; onProgress then updates it with the count
        // and max reported by the loader.
        mLoadingView.resetProgress(1);
        mLoadingView.showProgress();
        AppResourceLoader.getInstance(app).requestPrefetchResource(request, new ResourceLoaderListener() {
            // On success the background loader starts fetching the next story while the page moves
            // on at once, without waiting for that fetch.
            @Override
            public void onSuccess(String url) {
                // 次のストーリーを裏で取得
                AppResourceLoader.getBackgroundInstance(app).requestPrefetchResourceFromJsonFile(request, storyId);
                mJsView.loadUnHashFragmentedPath(returnPath);
            }

            // A failed load also returns the page to returnPath, so the player leaves the story
            // request either way.
            @Override
            public void onError(String url) {
                AppLog.e(Game.this, "[game] story not loaded: %s", url);
                mJsView.loadUnHashFragmentedPath(returnPath);
            }

            @Override
            public void onProgress(int count, int max) {
                mLoadingView.updateProgress(count, max);
            }
        });
    }

    @Override
    public void startAlarmService(String second, String message) {
        // second is parsed as a decimal whole number; a non-numeric value throws
        // NumberFormatException to the caller.
        new AlarmService().onStart(this, Integer.parseInt(second), message);
    }

    /**
     * assetのファイルをVideoViewが読めるようにキャッシュへ書き出す
     */
    private File extractAsset(String assetPath) {
        // The copy keeps the asset's relative path under the cache directory, e.g. video/op.mp4
        // becomes cacheDir/video/op.mp4, and it is rewritten on every call.
        File file = new File(getCacheDir(), assetPath);
        file.getParentFile().mkdirs();
        try {
            InputStream in = getAssets().open(assetPath);
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int length;
            // read on a non-empty buffer returns at least one byte or -1, so the loop ends only at
            // end of stream.
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            out.close();
            in.close();
        } catch (IOException e) {
            // The File is returned even when copying failed.
            AppLog.e(this, "[game] video not found: %s", assetPath);
        }
        return file;
    }
}
