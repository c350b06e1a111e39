/*
 * Adds ad SDK clients on top of the startup activity. FoxClient is made and sends its conversion
 * in onCreate, and it is told of every resume. NoahClientImpl is only made in init. Until init has
 * run, getNoahClient returns null and noahShowOffer would throw a NullPointerException.
 */
package jp.dorravel.novel.famille.app.activity;

import android.os.Bundle;

import jp.dorravel.novel.famille.client.ad.BannerAdClient;
import jp.dorravel.novel.famille.client.ad.FoxClient;
import jp.dorravel.novel.famille.client.ad.NoahClientImpl;

/**
 * 広告SDK(F.O.X、バナー、Noah)を持つアクティビティ
 */
public class AdvertisementSdkActivity extends MainActivity {

    private FoxClient mFoxClient;

    private NoahClientImpl mNoahClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFoxClient = new FoxClient(this);
        mFoxClient.sendConversion();
        BannerAdClient.check(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
        mFoxClient.handleOnResume();
    }

    @Override
    protected void init() {
        super.init();
        // NoahClient puts its banner into the current content view, so it is made once the
        // game layout is shown.
        mNoahClient = new NoahClientImpl(this);
    }

    public FoxClient getFoxClient() {
        return mFoxClient;
    }

    public NoahClientImpl getNoahClient() {
        return mNoahClient;
    }

    /**
     * Noahのオファーウォールを表示
     */
    public void noahShowOffer() {
        mNoahClient.showOffer();
    }
}
