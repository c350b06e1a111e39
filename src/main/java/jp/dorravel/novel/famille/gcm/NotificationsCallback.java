/*
 * Declares a public class with no fields or methods.
 */
package jp.dorravel.novel.famille.gcm;

public class NotificationsCallback {
	
}
