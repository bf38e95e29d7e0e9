/*
 * decrypt keeps no state and builds a new factory and cipher on every call. Malformed Base64, a
 * wrong key or bad padding reaches the caller as an exception.
 */
package com.zennolio.uestc.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * The server's "data" field: Base64 of DES/ECB/PKCS5Padding over UTF-8 text, with the key shared
 * with the server.
 */
public class DESUtil {
	private static final String KEY = "dd0ngUES";

	public static String decrypt(String data) throws Exception {
		SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(KEY.getBytes(StandardCharsets.UTF_8))));
		return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), StandardCharsets.UTF_8);
	}
}
