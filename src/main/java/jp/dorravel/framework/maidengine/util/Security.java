/*
 * Produces a SHA-256 hex digest of UTF-8 text, and AES-encrypts UTF-8 text with a UTF-8 key into
 * Base64 without line breaks.
 */
package jp.dorravel.framework.maidengine.util;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * ハッシュ化と暗号化。
 */
public class Security {

	private static final Charset UTF_8 = Charset.forName("UTF-8");

	/**
	 * @return SHA-256のハッシュ(小文字の16進数)。
	 */
	public static String getHash(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(UTF_8));
			StringBuilder builder = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff stops negative bytes from sign-extending, and %02x pads to two
				// digits, so byte -1 gives "ff" and byte 10 gives "0a", for 64 characters in all.
				builder.append(String.format("%02x", b & 0xff));
			}
			return builder.toString();
		} catch (GeneralSecurityException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * dataを16文字の鍵でAES暗号化します。
	 * @return 暗号文のBase64。
	 */
	public static String getEncryptData(Context context, String key, String data) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			// The key's UTF-8 bytes must number 16, 24 or 32; otherwise init throws, and that is
			// rethrown as a RuntimeException.
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(UTF_8), "AES"));
			// PKCS5 padding adds 1 to 16 bytes, so 20 bytes of data encrypt to 32 bytes, and 16
			// bytes also encrypt to 32.
			byte[] encrypted = cipher.doFinal(data.getBytes(UTF_8));
			return Base64.encodeToString(encrypted, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new RuntimeException(e);
		}
	}
}
