/*
 * Wraps an org.json object the same way JSONArray does. Every getter hands on to org.json and
 * rethrows its exceptions as the checked JSONException, and get also wraps nested values.
 */
package com.quadalor.json.me;

/** JSON object, handing on to Android's org.json; getString gives numbers as text. */
public class JSONObject {

	/**
	 * Package-private so that JSONArray can reach the wrapped object.
	 */
	final org.json.JSONObject json;

	JSONObject(org.json.JSONObject json) {
		this.json = json;
	}

	public JSONObject(String text) throws JSONException {
		try {
			json = new org.json.JSONObject(text);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public Object get(String key) throws JSONException {
		try {
			return JSONArray.wrap(json.get(key));
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	/**
	 * org.json converts non-string values to text, so the number 5 comes back as "5". A missing
	 * key throws.
	 */
	public String getString(String key) throws JSONException {
		try {
			return json.getString(key);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	/**
	 * Accepts numbers, truncating 12.9 to 12, and numeric strings such as "12". Anything else, or
	 * a missing key, throws.
	 */
	public int getInt(String key) throws JSONException {
		try {
			return json.getInt(key);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public JSONArray getJSONArray(String key) throws JSONException {
		try {
			return new JSONArray(json.getJSONArray(key));
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
