/*
 * Supplies the toast_conversation layout resource to the base conversation toast factory.
 */
package jp.dorravel.novel.famille.app.view;

import com.lorsabex.famille.gulu.R;

import jp.dorravel.common.app.view.ConversationToastFactory;

/**
 * 会話Toast生成のFactoryクラス
 */
public class ConversationToastFactoryImpl extends ConversationToastFactory {

    @Override
    protected int getLayoutId() {
        return R.layout.toast_conversation;
    }
}
