package com.quadalor.base;


/** The call records of one number (TODO issue 5). */
public class KcCallLogListItem {
	public KcCallLogItem getFirst() {
		return null;
	}

	public String getLocalName() {
		return "";
	}
}
