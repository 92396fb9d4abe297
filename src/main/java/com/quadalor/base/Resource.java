/*
 * Static values shared by the screens, plus a synchronized buffer of statistics records.
 * appendJsonAction adds records, and takeJsonActions returns them all as one JSON array and
 * empties the buffer, so each record is handed out once.
 */
package com.quadalor.base;


import java.util.ArrayList;
import java.util.List;

/** Process-wide values shared by the screens, and the usage statistics the app uploads. */
public class Resource {

	/** The message to show after a registration, or "". */
	public static String loginmsg = "";
	/** Config needshownotice, as KC2011 last read it. */
	public static String needshownotices = "yes";
	/** Statistics code of the screen a call starts from. */
	public static int phonecalltype;
	/** The contacts the current search matches. */
	public static List<KcContactItem> SEARCH_LIST = new ArrayList<KcContactItem>();
	/** The More tab's tips, the first one showing. */
	public static List<String> tips_moreList = new ArrayList<String>();

	/** The statistics records since the last upload, as JSON objects joined by ",". */
	private static final StringBuilder jsonActions = new StringBuilder();

	/** Appends one statistics record, {"code":code,"value":value}. */
	public static synchronized void appendJsonAction(int code, long value) {
		// Commas go only between records. For example, codes 1073 and 12 give
		// {"code":1073,"value":1},{"code":12,"value":5}.
		if (jsonActions.length() > 0) {
			jsonActions.append(',');
		}
		jsonActions.append("{\"code\":").append(code).append(",\"value\":").append(value).append('}');
	}

	/** The records as a JSON array ("" when there are none), which are then cleared. */
	public static synchronized String takeJsonActions() {
		// The brackets make the joined objects a JSON array. Reading and clearing happen in one
		// synchronized call, so a concurrent record lands in this batch or the next, never
		// neither.
		String records = jsonActions.length() > 0 ? "[" + jsonActions + "]" : "";
		jsonActions.setLength(0);
		return records;
	}
}
