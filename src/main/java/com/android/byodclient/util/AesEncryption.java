/*
 * Decrypts Base64 AES cipher text with a key derived from a string and returns UTF-8 text; the
 * single static method holds no state.
 */
package com.android.byodclient.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decryption of the values the server sends encrypted (the port and password of start_x86_app,
 * the part after the last comma).
 *
 * Scheme:
 * - algorithm: AES-128, "AES/ECB/PKCS5Padding" (no IV);
 * - key: the UTF-8 bytes of the key string (the lower-cased user name), padded with zero bytes
 *   or truncated to 16 bytes;
 * - cipher text: standard Base64 (RFC 4648 alphabet, with '=' padding) of the encrypted bytes;
 * - plain text: UTF-8.
 * For example a server encrypts with the same key bytes and Cipher.getInstance("AES/ECB/PKCS5Padding")
 * and sends Base64 of the result.
 */
public class AesEncryption {

	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	private static final int KEY_LENGTH = 16;

	/**
	 * Decrypts the Base64 cipher text with key and returns the plain text.
	 */
	public static String AesDecryptStringToByte(String cipher, String key) throws Exception {
		byte[] keyBytes = new byte[KEY_LENGTH];
		byte[] raw = key.getBytes("UTF-8");
		// The key array starts zero-filled, so a 3-byte key string leaves 13 zero bytes and
		// anything past 16 bytes is cut off; the key is always AES-128.
		System.arraycopy(raw, 0, keyBytes, 0, Math.min(raw.length, KEY_LENGTH));
		SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
		Cipher aes = Cipher.getInstance(TRANSFORMATION);
		aes.init(Cipher.DECRYPT_MODE, keySpec);
		// Malformed Base64, a cipher length that is not a multiple of 16 bytes, or bad padding
		// makes this throw.
		byte[] plain = aes.doFinal(Base64.decode(cipher, Base64.DEFAULT));
		return new String(plain, "UTF-8");
	}
}
