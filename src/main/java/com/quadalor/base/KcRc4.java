/*
 * Encrypts a string's UTF-8 bytes with RC4 keyed by DfineAction.new_key, two lowercase hex digits
 * per byte. The state is rebuilt on every call, so equal inputs always give equal outputs.
 */
package com.quadalor.base;

import com.brasanix.DfineAction;

import java.nio.charset.StandardCharsets;

/** RC4 with the app's key (DfineAction.new_key), output as lowercase hex. */
public class KcRc4 {

	public static String rc4HexOut(String plain) {
		byte[] key = DfineAction.new_key.getBytes(StandardCharsets.UTF_8);
		byte[] data = plain.getBytes(StandardCharsets.UTF_8);
		int[] s = new int[256];
		for (int i = 0; i < 256; i++) {
			s[i] = i;
		}
		for (int i = 0, j = 0; i < 256; i++) {
			// Key scheduling: the key bytes repeat cyclically and are masked to 0–255 before
			// mixing into the permutation.
			j = (j + s[i] + (key[i % key.length] & 0xff)) & 0xff;
			int t = s[i];
			s[i] = s[j];
			s[j] = t;
		}
		StringBuilder hex = new StringBuilder();
		for (int n = 0, i = 0, j = 0; n < data.length; n++) {
			i = (i + 1) & 0xff;
			j = (j + s[i]) & 0xff;
			int t = s[i];
			s[i] = s[j];
			s[j] = t;
			// Each data byte is XORed with the next keystream byte. The output is twice as long as
			// the input's byte length.
			hex.append(String.format("%02x", (data[n] ^ s[(s[i] + s[j]) & 0xff]) & 0xff));
		}
		return hex.toString();
	}
}
