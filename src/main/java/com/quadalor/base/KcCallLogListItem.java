/*
 * Groups the call records of one number. getFirst returns the head of callLogs, or null when the
 * list is empty, so callers must check for null.
 */
package com.quadalor.base;


import java.util.ArrayList;
import java.util.List;

/** The call records of one number, newest first, and where the number belongs. */
public class KcCallLogListItem {
	public List<KcCallLogItem> callLogs = new ArrayList<KcCallLogItem>();
	public String localName = "";

	public KcCallLogItem getFirst() {
		return callLogs.isEmpty() ? null : callLogs.get(0);
	}

	public String getLocalName() {
		return localName;
	}
}
