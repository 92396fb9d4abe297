/*
 * Checked wrapper that copies the cause's message and keeps the cause.
 */
package com.quadalor.json.me;

/** A JSON text or value that does not fit; checked, as its callers catch it. */
public class JSONException extends Exception {

	public JSONException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
