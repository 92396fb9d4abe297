/*
 * Plain mutable record with one field per kccallrecord column that KcCoreService.addCallLog
 * writes.
 */
package com.quadalor.base;


/** One of the app's call records, a row of kccallrecord. */
public class KcCallLogItem {
	public String callName;
	public String callNumber;
	public long calltimestamp;
	public String calltimelength;
	public String ctype;
	public int directCall;
}
