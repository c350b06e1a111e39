/*
 * Callbacks for the start and finish of loading a URL in a JsView.
 */
package jp.dorravel.common.webkit;

/**
 * JsViewの読み込み状況を伝えるためのインターフェース
 */
public interface JsViewClientListener {

    public void notifyStatusLoadStart(String url);
    public void notifyStatusLoadFinish(String url);
}
