package com.quadalor.base;


import java.util.ArrayList;

/** One contact of the phone (TODO issue 5). */
public class KcContactItem {
	public String mContactName;
	public String mContactPhoneNumber;
	public String mContactBelongTo;
	public String mContactFirstLetter;
	public ArrayList<String> phoneNumList = new ArrayList<String>();
	public ArrayList<String> localNameList = new ArrayList<String>();
}
