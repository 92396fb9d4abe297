package it.sauronsoftware.base64;

import java.io.UnsupportedEncodingException;

/**
 * Stand-in for a Base64 library that no registry serves: the two calls the app makes, handing on
 * to the JDK's Base64.
 */
public class Base64 {

	public static String encode(String text) {
		return java.util.Base64.getEncoder().encodeToString(text.getBytes());
	}

	public static String encode(String text, String charset) {
		try {
			return java.util.Base64.getEncoder().encodeToString(text.getBytes(charset));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
