/*
 * Wraps an org.json array behind this package's API. org.json exceptions are rethrown as the
 * checked JSONException, and nested objects and arrays are wrapped on the way out, so callers
 * never receive org.json types.
 */
package com.quadalor.json.me;

/** JSON array, handing on to Android's org.json. */
public class JSONArray {

	private final org.json.JSONArray json;

	JSONArray(org.json.JSONArray json) {
		this.json = json;
	}

	public JSONArray(String text) throws JSONException {
		try {
			json = new org.json.JSONArray(text);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	/**
	 * Only direct org.json objects and arrays are wrapped. Strings, numbers, booleans and other
	 * values pass through unchanged.
	 */
	static Object wrap(Object value) {
		if (value instanceof org.json.JSONObject) {
			return new JSONObject((org.json.JSONObject) value);
		}
		if (value instanceof org.json.JSONArray) {
			return new JSONArray((org.json.JSONArray) value);
		}
		return value;
	}

	public int length() {
		return json.length();
	}

	public Object get(int index) throws JSONException {
		try {
			return wrap(json.get(index));
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
