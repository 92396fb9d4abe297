/*
 * Returns the 32-character lowercase hex MD5 of a string's UTF-8 bytes. The request signs and
 * password fields are built with it.
 */
package com.quadalor.base;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5 digests as lowercase hex, as the server's signs expect. */
public class KcMd5 {

	public static String md5(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest(text.getBytes(StandardCharsets.UTF_8))) {
				// b & 0xff turns the signed byte into 0–255 so that %02x prints two digits. For
				// example, -1 prints as ff.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// MD5 is an algorithm every Java platform must provide, so this is rethrown unchecked
			// rather than declared.
			throw new IllegalStateException(e);
		}
	}
}
