/*
 * Looks up a number's place in a map built from numbersegment.txt. The file is read once, under
 * synchronization, on the first lookup, and each call tries prefixes of the number's digits
 * against the map.
 */
package com.quadalor.base;


import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Where a number belongs, from the number-segment file numbersegment.txt in the assets: each line
 * a segment and its place, a mobile number's first seven digits or an area code.
 */
public class KcLocalNameFinder {
	private static final String TAG = "KcLocalNameFinder";
	private static Map<String, String> segments;

	/** The number's place, or "" when no segment matches (the flag is not used here). */
	public static String findLocalName(String number, boolean full, Context context) {
		// Keeps only digits. For example, "+86 138-0000-1234" becomes 8613800001234.
		String digits = number == null ? "" : number.replaceAll("[^0-9]", "");
		// A 13-digit number starting with 861 loses its leading 86, leaving the 11-digit mobile
		// number.
		if (digits.length() == 13 && digits.startsWith("861")) {
			digits = digits.substring(2);
		}
		Map<String, String> map = loadSegments(context);
		// Tries the 7-digit mobile segment first, then 4- and 3-digit area codes. The digits must
		// be longer than the prefix, so a bare area code on its own finds nothing.
		for (int len : new int[] { 7, 4, 3 }) {
			if (digits.length() > len && map.containsKey(digits.substring(0, len))) {
				return map.get(digits.substring(0, len));
			}
		}
		return "";
	}

	private static synchronized Map<String, String> loadSegments(Context context) {
		// The map is assigned before the file is read. Entries read before any failure stay in it,
		// and the file is not read again.
		if (segments == null) {
			segments = new HashMap<String, String>();
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(
						context.getAssets().open("numbersegment.txt"), "UTF-8"));
				for (String line; (line = in.readLine()) != null;) {
					String[] parts = line.trim().split("\\s+");
					// Only lines with exactly two whitespace-separated fields count, and lines
					// starting with # are skipped.
					if (parts.length == 2 && !line.startsWith("#")) {
						segments.put(parts[0], parts[1]);
					}
				}
				in.close();
			} catch (Exception e) {
				CustomLog.e(TAG, "numbersegment.txt", e);
			}
		}
		return segments;
	}
}
