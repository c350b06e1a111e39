package jp.dorravel.common.webkit;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * WebViewから呼び出せるネイティブメソッドの目印
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface NativeCallInterface {

    /**
     * 呼び出しのパス 例: /native/get
     */
    String uriPath();

    /**
     * trueなら戻り値のStringをWebViewに返す
     */
    boolean sync() default false;

    /**
     * trueならUIスレッドで実行する
     */
    boolean uiThread() default false;
}
