/*
 * Decrypts AES in CBC mode with PKCS5 padding under the given key and IV; a wrong key, a wrong IV
 * length or bad padding throws GeneralSecurityException.
 */
package com.peltevan.utils;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESCrypt {
	private static final String CIPHER = "AES/CBC/PKCS5Padding";

	public static byte[] decrypt(SecretKeySpec key, byte[] iv, byte[] data)
			throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(CIPHER);
		cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
		return cipher.doFinal(data);
	}
}
