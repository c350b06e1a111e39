/*
 * Adapts the shared JsObject bridge to this app. It returns the app's string resource ids, and it
 * turns sound names from the page into asset paths through the three media enums. It also exposes
 * annotated native calls for the ad clients. The stored activity is cast to Game for the activity
 * interface, the Fox client and the Noah offer, while the offer check first tests whether it is an
 * AdvertisementSdkActivity.
 */
package jp.dorravel.novel.famille.webkit;

import android.app.Activity;

import com.lorsabex.famille.gulu.R;

import jp.dorravel.common.app.view.ConversationToastFactory;
import jp.dorravel.common.webkit.JsObject;
import jp.dorravel.common.webkit.JsObjectActivityInterface;
import jp.dorravel.common.webkit.JsView;
import jp.dorravel.common.webkit.NativeCallInterface;
import jp.dorravel.novel.famille.app.activity.AdvertisementSdkActivity;
import jp.dorravel.novel.famille.app.activity.Game;
import jp.dorravel.novel.famille.app.view.ConversationToastFactoryImpl;
import jp.dorravel.novel.famille.client.ad.FoxClient;
import jp.dorravel.novel.famille.media.CharacterSampleVoice;
import jp.dorravel.novel.famille.media.WebBackgroundMusic;
import jp.dorravel.novel.famille.media.WebSoundEffect;
import jp.dorravel.plugin.noah.NoahClient;

public class AppJsObject extends JsObject {

	/**
	 * Kept separately so overrides can cast it to the concrete activity types.
	 */
	private Activity mActivity;

	public AppJsObject(Activity activity, JsView view) {
		super(activity, view);
		mActivity = activity;
	}

	@Override
	protected JsObjectActivityInterface getJsObjectActivityInterface() {
		// Throws ClassCastException if the activity is not a Game.
		return (Game) mActivity;
	}

	@Override
	protected int getShareActivityNotFoundId() {
		return R.string.share_activity_not_found;
	}

	@Override
	protected int getShareNameLineId() {
		return R.string.share_name_line;
	}

	@Override
	protected int getShareLinkLineId() {
		return R.string.share_line_link;
	}

	@Override
	protected int getShareNameTwitterId() {
		return R.string.share_name_twitter;
	}

	@Override
	protected int getShareLinkTwitterId() {
		return R.string.share_twitter_link;
	}

	@Override
	protected int getCacheClearedId() {
		return R.string.cache_cleared;
	}

	@Override
	protected String getCharacterSampleVoiceAssetPath(String character) throws IllegalArgumentException {
		// Uses valueOf directly, so an unknown character name throws IllegalArgumentException as
		// declared.
		return CharacterSampleVoice.valueOf(character).getAssetPath();
	}

	@Override
	protected String getWebBgmAssetPath(String bgm) {
		return WebBackgroundMusic.fromString(bgm).getAssetPath();
	}

	@Override
	protected String getWebSoundEffectAssetPath(String sound) {
		return WebSoundEffect.fromString(sound).getAssetPath();
	}
	
    @Override
    public ConversationToastFactory createConversationToastFactory() {
        // A new factory is created on each call.
        return new ConversationToastFactoryImpl();
    }
    
  //////////////////////////////////////////////////////
    // NativeCall Annotation Methods
    //////////////////////////////////////////////////////
    
    /**
     * Foxにイベントを通知する
     * @param movement イベント
     */
    @Override
    @NativeCallInterface(uiThread = true, uriPath  ="/native/start_fox")
    public void startFox(String movement) {
        // If there is no Fox client yet, the event is dropped without error.
        final FoxClient client = ((Game)mActivity).getFoxClient();
        if( client == null ) return;
        client.notifyEvent(movement);
    }
    
    
    /**
     * SDKを起動する
     */
    @Override
    @NativeCallInterface(uiThread = true, uriPath = "/native/start_noah")
    public void startNoah(String id) {
    	((Game)mActivity).noahShowOffer();
    }
    
    /**
     * SDKが利用可能かどうかを判定する
     */
    @Override
    @NativeCallInterface(sync = true, uriPath = "/native/noah_offer_enable")
    public String isEnableNoahOffer() {
    	// Stays false unless the activity is an AdvertisementSdkActivity with a Noah client, so
    	// the caller receives "true" or "false" as text.
    	boolean isEnable = false;
    	if( mActivity instanceof AdvertisementSdkActivity ){
    		final NoahClient noah = ((AdvertisementSdkActivity)mActivity).getNoahClient();
    		if( noah != null ){
    			isEnable = noah.getOfferFlag();
    		}
    	}
        return String.valueOf(isEnable);
    }

}
