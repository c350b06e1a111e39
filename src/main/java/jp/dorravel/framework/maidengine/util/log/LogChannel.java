/*
 * Runtime-visible class annotation that AppLog reads through reflection to pick the channel in a
 * log tag; @Inherited lets subclasses use their superclass's value.
 */
package jp.dorravel.framework.maidengine.util.log;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * クラスのログチャンネルを指定します。
 * AppLog.d / AppLog.e がタグに使います。サブクラスにも引き継がれます。
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface LogChannel {
	int channel();
}
