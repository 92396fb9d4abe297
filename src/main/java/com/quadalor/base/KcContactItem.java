/*
 * Plain mutable contact record. phoneNumList and localNameList start empty rather than null, so
 * callers can add to them without a check.
 */
package com.quadalor.base;


import java.util.ArrayList;

/** One contact of the phone: its name, numbers with their places, and the initials of its name. */
public class KcContactItem {
	public String mContactName;
	public String mContactPhoneNumber;
	public String mContactBelongTo;
	public String mContactFirstLetter;
	public ArrayList<String> phoneNumList = new ArrayList<String>();
	public ArrayList<String> localNameList = new ArrayList<String>();
}
