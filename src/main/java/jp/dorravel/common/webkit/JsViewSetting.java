/*
 * Supplies a JsView, once at construction, with its native-call object and the request factory its
 * network client uses.
 */
package jp.dorravel.common.webkit;

import jp.dorravel.framework.maidengine.client.VolleyRequestBuilderFactory;

/**
 * JsViewの構成 (ネイティブ機能と通信の設定)
 */
public interface JsViewSetting {

    public JsObjectInterface getJsViewObject();
    public VolleyRequestBuilderFactory getRequestBuilderFactory();
}
