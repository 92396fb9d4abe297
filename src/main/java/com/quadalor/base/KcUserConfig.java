/*
 * Defines one static-only holder that keeps app settings in a single SharedPreferences file and
 * shares a few transient values across the process. Its many public string constants are named for
 * preference keys, tables, columns and actions used by other code. The read helpers return a
 * caller-given or fixed default when a key is absent, and each setData overload stages one value
 * and commits it at once. Type matters end to end: a value written through one setData overload
 * must be read back with the getter of the same type. checkHasAccount uses the same file to test
 * for a saved id and password, and isInteger is a standalone digit check.
 */
package com.quadalor.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 
 * 保存用户数据
 *
 */
public class KcUserConfig {
	
	/*_id	A_phone	A_name*/
	public static final String BACKUP_TABLE="BACKUP_TABLE";
	/**
	 * Like every static final String here that is initialized with a literal, this is a
	 * compile-time constant that Java copies into each class using it, so a changed value takes
	 * effect there only after those classes are recompiled.
	 */
	public static final String REGISTER_TABLE="register_table";
	public static final String REGISTER_MODE="register_mode";
	public static final String ID="_id";
	public static final String A_PHONE="phone";
	public static final String A_NAME="name";
	
	/**
	 * 是否此时已经更新余额
	 */
	public static  boolean isChangeBalance= false;
	
	
	/**
	 * Starts at 0 and, like every non-final static field in this class, exists only in memory: it
	 * goes back to its initializer whenever the process restarts, unlike values saved through
	 * setData.
	 */
	public static  long changeBalanceTime= 0l;
	/**
	 *充值时弹出的提示 
	 */
	public static String rechargeTisStr= "";
	/**
	 * Another in-memory flag; it starts false in each new process, and nothing in this class sets
	 * it.
	 */
	public static boolean successRegisterShow = false;
	public static final String JKEY_MEDIA_MODE="jkey_media_mode";
	/**
	 * Unlike JKEY_MEDIA_MODE above, this and the next name are not final, so any code may reassign
	 * them at run time; a value stored under the old string is then not found under the new one.
	 */
	public static String JKEY_MEDIA_SPEAKERON="jkey_media_speakerOn";
	public static String JKEY_MEDIA_RINGERMODE="jkey_media_RingerMode";
	
	/**
	 * Every helper below reads and writes this one preferences file in MODE_PRIVATE, which is private to
	 * the app. Changing the name starts from an empty file and leaves earlier data unread.
	 */
	public static  final String PREFS_NAME = "PREFS_KC2011";
	/**
	 * When a constant is passed as the key to the helpers at the end of this class, the string
	 * value, not the field name, is what gets stored. Renaming a field therefore leaves saved data
	 * intact, while editing its value makes data saved under the old value unreachable.
	 */
	public static final String JKey_LoadedSysCallLog = "LoadedSysCallLog";
	public static final String JKey_DirectPhone = "DfineDirectPhone";
	public static final String JKey_WAPURI = "DfineWAPURI";
	public static final String JKey_Uri_prefix = "DfineUri_prefix";
	public static final String JKey_UriPrefix = "UriPrefix";
	
	public static final String JKey_DefaultResult="DfineDefaultResult";
	public static final String JKey_ProjectAUTHORITY = "DfineProjectAUTHORITY";
	
	public static final String JKEY_SPINITSUCC = "spinitsucc";
	public static final String JKeyBalanceInfo = "balance_info";
    public static final String JKey_InstallTime="InstallTime";
    public static final String JKey_ReadSysMsgID="ReadSysMsgID";
    public static final String JKey_Key="DfineKey";
    public static final String JKey_NewKey="DfineNewKey";
    public static final String JKey_Invite="DfineInvite";
    public static final String JKey_Pv="DfinePv";
    public static final String JKey_GoMainAction="DfineGoMainAction";
    public static final String JKey_Addrurl="DfineAddrurl";
    public static final String JKey_Product="DfineProduct";
    public static final String JKey_V="DfineV";
    public static final String JKey_CallEndShowTishi="CallEndShowTishi";
	public static final String JKey_USERDIALVALUE="userDialValue";
	public static final String JKey_FirstRegister="FirstRegister";
	public static final String JKey_FirstCallState="FirstCallState";
	public static final String JKey_Brandid="DfineBrandid";
	public static final String JKey_RegSurplus="RegSurplus";
    public static final String JKey_AUTO_REG_MARK="DfineAUTOREGMARK";
    
    public static final String JKey_GoodsInfo="RechargeGoodsInfo";
    public static final String JKey_NewGoodsInfo="RechargeNewGoodsInfo";
    public static final String JKey_PayTypes="RechargePayTypesInfo";
    public static final String JKey_RechargeTypeInfo="RechargeTypeInfo";
    public static final String JKey_RECHARGETIP="recharge_tip";
    public static final String JKey_ShortCut="ShortCut";
    public static final String JKey_VipValidtime="VipValidtime";
    public final static String BACKUP_TIME="BACKUP_TIME";
    public final static String REW_BACKUP_TIME="REW_BACKUP_TIME";
    public static final String JKey_Balance="total_balance";
    public static final String JKey_BasicBalance="BASICBALANCE";
    public static final String JKey_GiftBalance="GIFTBALANCE";
    
    public final static String BACKUP_CONTACTS="BACKUP_CONTACTS";
    public final static String LOCALNUM="LOCALNUM";
    public final static String SERVERNUM="SERVERNUM";
    
    public final static String SELECT_AUTO_BACKUPICON="SELECT_AUTO_BACKUPICON";
    public final static String JKey_SelectAutoBackupIcon="SelectAutoBackupIcon";
    public final static String PREFS_LAST_CALLRECORD = "PREFS_LAST_CALLRECOR";
    
    public final static String  JKey_ContactBakTime="ContactBakTime";
    public final static String  JKey_ContactAutoBakTime="ContactAutoBakTime";
    public final static String  JKey_ContactRenewBakTime="ContactRenewBakTime";
    public final static String  JKey_ContactServerNum="ContactServerNum";
    public final static String  JKey_ContactLocalNum="ContactLocalNum";
    
	/**
	 * Holds a different string from JKey_KcId, which is the key checkHasAccount reads, so an id
	 * written under this key does not count toward that check.
	 */
	public static final String KeyKcId = "kcId";
	/**判断是否安装过快呼*/
	public static final String isUserInstallDate = "isUserInstallDate";
	

	/** 是否设置了拨打电话提示窗口*/
	public static final String JKey_IsSetCallTishi="IsSetCallTishi";
  
    /**是否拨打过电话*/
    public static final String JKey_CallTime = "call_time";   
    
    /**拨打电话次数*/
    public static final String JKey_CallDispState="CallDispState";
    

    public static final String JKey_ValidityTime="ValidityTime";
    public static final String JKey_TimeoutCount="TimeoutCount";
    
    
    public static final String JKey_IsOpenDetectionServer="DfineIsOpenDetectionServer";
    
    /**
     * checkHasAccount requires the value under this key, and the id under JKey_KcId, to be longer
     * than two characters.
     */
    public static final String JKey_Password="PREFS_PASSWORD_OF_KC";//用户密码
    public static final String JKey_PhoneNumber="PREFS_PHONE_NUMBER";//用户号码
    
    public static final String JKey_IsHadOpenedCallDispaly="IsHadOpenedCallDispaly";
    public static final String JKey_ORDERCARD="ORDERCARD";
    public static final String JKey_ORDERID="ORDERID";
    public static final String JKey_ORDERPWD="ORDERPWD";
    public static final String JKey_REFERSHLISTACTION="DfineREFERSHLISTACTION";
    public static final String JKey_CURRENT_LOGD_CONTACTLISTACTION="DfineCURRENT_LOGD_CONTACTLISTACTION";
    
    public static final String JKey_NEWS_type="NEWS_type";
    public static final String JKey_NEWS_display="NEWS_display";
    public static final String JKey_NEWS_ssubject="NEWS_ssubject";
    public static final String JKey_NEWS_bsubject="NEWS_bsubject";
    public static final String JKey_NEWS_ad_url="NEWS_ad_url";
    public static final String JKey_NEWS_ad_callback_url="NEWS_ad_callback_url";
    
    public static final String JKey_RegAwardSwitch="RegAwardSwitch";
    public static final String JKey_RegAwardTip="RegAwardTip";
    
    public static final String JKey_UpdatePwdTip="UpdatePwdTip";
    public static final String JKey_IMSI="PREFS_PHONE_IMSI";
    /**
     * This is the id key checkHasAccount reads with a null default; it differs from KeyKcId above.
     */
    public static final String JKey_KcId="PREFS_ID_OF_KC";

    public static final  String ACTION_RECHARGE_PACKAGE="rechage_package";
    
    public static final String JKey_SIPADDR="sipAddr";
    public static final String JKey_PhoneNumberUrl="DfinePhoneNumberUrl";
    
    
    public static final String JKey_IsLoadRrechargePackage="DfineIsLoadRrechargePackage";
    
    public static final String JKey_ACTION_RAWDIAL="action_rawdial"; 
    public static final String JKey_ACTION_SMS_SENT="sms_sent";
    public static final String JKey_ACTION_SMS_ISRECEIVEDSMSRECEIVER="sms_isreceivedsmsreceiver";
    

    public  static  final String JKey_AlipayDownUrl="DfineAlipayDownUrl";
    public static final String JKEY_BINDTITLE = "jkey_bindtitle";
	public static final String JKEY_BINDCONTENT = "jkey_bindcontent";
	public static final String JKEY_BINDDISABLED = "jkey_binddisable";
	public static final String JKEY_SETDEFTITLE = "jkey_setdeftitle";
	public static final String JKEY_SETDEFCONTENT = "jkey_setdefcontent";
	public static final String JKEY_SETDEFDISABLED = "jkey_setdefdisable";
	public static final String JKEY_FRIENDTITLE = "jkey_friendtitle";
	public static final String JKEY_FRIENDCONTENT = "jkey_friendcontent";
	public static final String JKEY_FRIENDDISABLED = "jkey_frienddisabled";
	public static final String JKEY_FAVOURATETITLE = "jkey_favouratetitle";
	public static final String JKEY_FAVOURATECONTENT = "jkey_favouratecontent";
	public static final String JKEY_FAVOURATEDISABLED = "jkey_favouratedisabled";
	public static final String JKEY_MESSAGETITLE = "jkey_messagetitle";
	public static final String JKEY_MESSAGECONTENT = "jkey_messagecontent";
	public static final String JKEY_MESSAGEDISABLED = "jkey_messagedisabled";
	public static final String JKEY_WWWTITLE = "jkey_wwwtitle";
	public static final String JKEY_WWWCONTENT = "jkey_wwwcontent";
	public static final String JKEY_WWWDISABLED = "jkey_wwwdisable";
	public static final String JKEY_REGISTERTITLE = "jkey_registertitle";
	public static final String JKEY_REGISTERCONTENT = "jkey_registercontent";
	public static final String JKEY_REGISTERDISABLED = "jkey_registerdisable";
	public static final String JKEY_LOGINTITLE = "jkey_logintitle";
	public static final String JKEY_LOGINCONTENT = "jkey_logincontent";
	public static final String JKEY_LOGINDISABLED = "jkey_logindisable";
	public static final String JKEY_PHONETITLE = "jkey_phonetitle";
	public static final String JKEY_PHONECONTENT = "jkey_phonecontent";
	public static final String JKEY_PHONEDISABLED = "jkey_phonedisable";
	public static final String JKEY_PRICETITLE = "jkey_pricetitle";
	public static final String JKEY_PRICECONTENT = "jkey_pricecontent";
	public static final String JKEY_PRICEDISABLED = "jkey_pricedisabled";
	public static final String JKEY_RECHARGETITLE = "jkey_rechargetitle";
	public static final String JKEY_RECHARGECONTENT = "jkey_rechargecontent";
	public static final String JKEY_RECHARGEDISABLED = "jkey_rechargedisable";
	public static final String JKEY_ABOUTTITLE = "jkey_abouttitle";
	public static final String JKEY_ABOUTCONTENT = "jkey_aboutcontent";
	public static final String JKEY_ABOUTDISABLED = "jkey_aboutdisable";
	public static final String JKEY_UPLINETITLE = "jkey_uplinetitle";
	public static final String JKEY_UPLINECONTENT = "jkey_uplinecontent";
	public static final String JKEY_UPLINEDISABLED = "jkey_uplinedisable";
	public static final String JKEY_SEARCHTITLE = "jkey_searchtitle";
	public static final String JKEY_SEARCHCONTENT = "jkey_searchcontent";
	public static final String JKEY_SEARCHDISABLED = "jkey_searchdisabled";
	public static final String JKEY_FINDPWDTITLE = "jkey_findpwdtitle";
	public static final String JKEY_FINDPWDCONTENT = "jkey_findpwdcontent";
	public static final String JKEY_FINDPWDDISABLED = "jkey_finddisabled";
	public static final String JKEY_CHANGEPWDTITLE = "jkey_changepwdtitle";
	public static final String JKEY_CHANGEPWDCONTENT = "jkey_changepwdcontent";
	public static final String JKEY_CHANGEPWDDISABLED = "jkey_changepwddisabled";
	public static final String JKEY_SETTINGCALLTITLE = "jkey_settingcalltitle";
	public static final String JKEY_SETTINGCALLDISABLED = "jkey_settingcalldisable";
	public static final String JKEY_BACKUPTITLE = "jkey_backuptitle";
	public static final String JKEY_BACKUPCONTENT = "jkey_backupcontent";
	public static final String JKEY_BACKUPDISABLED = "jkey_backupdisabled";
	public static final String JKEY_HELPTITLE = "jkey_helptitle";
	public static final String JKEY_HELPCONTENT = "jkey_helpcontent";
	public static final String JKEY_HELPDISABLED = "jkey_helpdisabled";
	public static final String JKEY_RECHARGETIPS = "jkey_rechargetips";
	public static final String JKEY_CALLTITLE = "jkey_calltitle";
	public static final String JKEY_CALLCONTENT = "jkey_callcontent";


	public static final String JKEY_CALLDISPLAYTITLE = "jkey_displaytitle";
	public static final String JKEY_CALLDISPLAYCONTENT = "jkey_displaycontent";
	public static final String JKEY_CALLDISPLAYDISABLED = "jkey_displaydisable";
	public static final String JKEY_CALLBACKTITLE = "jkey_callbacktitle";
	public static final String JKEY_CALLBACKCONTENT = "jkey_callbackcontent";
	public static final String JKEY_MACHINECALLTITLE = "jkey_machinecalltitle";
	public static final String JKEY_MACHINECALLCONTENT = "jkey_machinecallcontent";
	public static final String JKEY_CALLLOGTITLE = "jkey_calllogtitle";
	public static final String JKEY_CALLLOGCONTENT = "jkey_calllogcontent";
	public static final String JKEY_CALLLOGDISABLED = "jkey_calllogdisabled";
	
	
	/**
	 * These order and account strings all start empty, and showOrderNum starts at 0. Because they
	 * are non-final statics, they are shared by all code in the process, are never written to the
	 * preferences file by this class, and reset when the process restarts.
	 */
	public static String order_list = ""; 
	public static String uid_list = "";
	public static String uid_pwd = "";
	public static int showOrderNum = 0;	
	public static String legacyOrderId = "";	
	public static String legacyUid = "";
	public static String legacyPwd = "";
	public static String return_UID_true = "";
	public static String return_PWD_true = "";
	public static String return_UID_false = "";
	public static String return_PWD_false = "";
	public static String return_UID_true_string = "";
	public static String return_PWD_true_string = "";
	public static String return_UID_false_string = "";
	public static String return_PWD_false_string = "";
	public static String UpgradeUrl = "";
	public static String UpgradeInfo = "";
	public static String new_version = "";
	public static String UpgradeMandatory = "";
	//服务热线
	public static final String JKey_ServicePhone ="service_phone";
	
	public static final String JKey_ACCOUNT_DETAILS = "account_details";
	public static final String JKey_PAY_LOG = "pay_log";
	public static final String JKey_FRIEND_DETAIL = "friend_detail";
	public static final String JKey_FRIEND_TITLE = "friend_title";
	public static final String JKey_FRIEND_INVITE = "friend_invite";
	public static final String JKey_FRIEND_PROMPT = "friend_promot";
	public static final String JKey_FRIEND_HEADLINE = "friend_headline";
	public static final String JKey_REGISTER_TIMES = "register_times";
	public static final String JKey_REGISTER_DAY = "register_on_which_day";
	public static final String JKey_REGISTER_SID = "register_on_sid";
	public static final String JKey_ACTION_LOAD_NOTICE = "DfineACTION_LOAD_NOTICE";
	public static final String JKey_ACTION_SHOW_NOTICE = "DfineACTION_SHOW_NOTICE";
	public static final String JKey_ACTION_NEWS_DRAWABLEVALUE= "action_news_drawablevalue";
	public static final String JKey_ACTION_ICON_DRAWABLEVALUE= "action_icon_drawablevalue";
	public static final String JKey_ACTION_SHOW_CALLLOG= "DfineACTION_SHOW_CALLLOG";
	public static final String JKey_ACTION_UPDATENOTICENUM="DfineACTION_UPDATENOTICENUM";
	public static final String JKey_ACTION_SHOW_UPDATEDIALOG="updatedialogactivity";
	public static final String JKey_ACTION_UPDATEDIATIPSCONTENT="DfineACTION_UPDATEDIATIPSCONTENT";
	public static final String JKey_ACTION_UPDATEMORETIPSCONTENT="DfineACTION_UPDATEMORETIPSCONTENT";
	public static final String JKey_ACTION_RECHARGE_INFO="DfineACTION_RECHARGE_INFO";
	public static final String JKey_ACTION_SENDSUCCESSREGITMSG="DfineACTION_SENDSUCCESSREGITMSG";
	
	public static final String JKey_ACTION_SHOW_NOTICEACTIVITY= "DfineSHOWNOTICEACTIVITY";
	public static final String JKey_ACTION_SHOW_DIALOG= "DfineSHOWDIALOG";
	
	
	
	public final static String JKEY_VIP_CENTER_INFO="vip_center_info";
	public final static String JKEY_VIP_CENTER_URL="vip_center_url";
	public final static String JKEY_VIP_CENTER_ONSHOW="vip_center_onshow";
	public final static String JKey_DETAILS_ONSHOW="account_details_onshow";
	public final static String JKey_FRIEND_ONSHOW="friend_onshow";
	public final static String JKey_PAY_ONSHOW="pay_onshow";
	public final static String JKey_START_GUIDE_TITLE="start_guide_title";
	public final static String JKEY_START_GUIDE_CONTENT="start_guide_content";
	public final static String JKEY_START_GUIDE_ONSHOW="start_guide_onshow";
	
	/***  推送地址缓存Key     ****/
	public static final String JKey_ACTION_LOAD_PUSH_CONNECT_URL="load_push_connect_url";  
	
	/***  更新本地时间差    ****/
	public static final String JKeyCallTime = "calltime";   
	public static final String JKey_BalanceCallTime = "balance_calltime";
	
	
	public static final String JKey_ACTION_AUTO_REGISTER_SUCCESS="DfineACTION_AUTO_REGISTER_SUCCESS";
	public static final String JKey_ACTION_PHONE_REG="phone_number_register";
	public static final String JKey_ACTION_REGSENDMONEY="regsendmoney";
	
	
	public static final String JKey_JZMOB_SWITCH="jzmob_switch";
	
	//安装上报
	public static final String JKey_InstallFirstTime="InstallFirstTime";
	public static final String JKey_InstallSecondTime="InstallSecondTime";
	
	public static final String JKey_ACTION_LoadPush="Dfine_LoadPush";
	
	
	public static final String JKey_recordinstall="recordinstall";
	
	public static final String JKey_sessionid="sessionid";
	
	public static final String JKey_tcpservice="tcpservice";
	
	//************************设置默认信息key*************	
	public static String JKEY_SETTING_AUTO_ANSWER = "setting_auto_answer";	
	/**
	 * This key and the one above are non-final, like the media keys, so reassigning one at run
	 * time changes which stored entry later reads and writes reach.
	 */
	public static String JKEY_SETTING_KEYPAD_TONE = "setting_keypad_tone";
	public static String JKEY_ISLOGOUTBUTTON = "islogoutbutton";
	
	
	public static String JKEY_CALL_STATE_RINGING="setting_state_ringing";
	public static String JKEY_CALL_STATE_OFFHOOK="setting_auto_offhook";

	public static final String JKEY_SIGNTITLE = "jkey_signtitle";
	public static final String JKEY_SIGNCONTENT = "jkey_signcontent";
	public static final String JKEY_SIGNDISABLED = "jkey_signdisabled";

	public static final String JKey_tcpsid="tcpsid";
	
	public static final String JKey_JZMOB_TIME="jzmob_time";
	public static final String JKey_JZMOB_INTO="jzmob_info";
	public static final String JKey_JZMOB_CONTENT="jzmob_content";
	
	public static final String JKey_JZMOB_FIRSTTIME="jzmob_firsttime";
	public static final String JKey_JZMOB_SECONDTIME="jzmob_secondtime";
	
	public static final String JKEY_APPSERVER_SERVICE_CONFIG="APPSERVER_SERVICE_CONFIG";
	public static final String JKEY_APPSERVER_DEFAULT_CONFIG="APPSERVER_DEFAULT_CONFIG";
	public static final String JKey_sign_header="sign_header";
	public static final String JKey_sign_mode="sign_mode";
	public static final String JKey_sign_explain="sign_explain";
		
	public  static final String JKey_exitProgram="kcexitProgram";
	
	/**
	 * 是否已经保存过账号和密码
	 * @param context
	 * @return
	 */
	public static boolean checkHasAccount(Context context){
		// Both reads use a null default, so a missing id or password yields null here instead of
		// the empty string getDataString would give. Context.getSharedPreferences returns the same
		// instance for the same name within the process, so this sees values already committed by
		// setData.
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String kcId = settings.getString(JKey_KcId, null);
		String passWord = settings.getString(JKey_Password, null);
		// Both values must exist and be at least three characters long: id "12" fails, while id
		// "123" with password "abc" passes. Only the lengths are checked, never the content.
		if(kcId!=null && passWord !=null && kcId.length()>2 && passWord.length() >2) 		
			return true;
		else 
			return false;
	
	}
	
	/**
	 * 获取string型的值
	 * @param context
	 * @param key
	 * @return
	 */
	public static String getDataString(Context context ,String key){
		// An absent key comes back as "", so a caller cannot tell a missing entry from a stored
		// empty string; the three-argument overload with a null default can.
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getString(key, "");
	}
	/**
	 * 获取string类型的数据
	 * @param context
	 * @param key
	 * @param def 默认
	 * @return
	 */
	public static String getDataString(Context context ,String key,String def){
		// def is returned only when the key is absent; if the entry was saved as an int or
		// boolean, getString throws ClassCastException instead.
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getString(key, def);
	}
	/**
	 * Returns 0 for an absent key, so a missing entry and a stored 0 look the same to the caller.
	 */
	public static int getDataInt(Context context ,String key){
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getInt(key, 0);
	}
	/**
	 * No conversion is attempted: after setData(context, key, "5") this throws ClassCastException
	 * rather than returning 5 or intdef.
	 */
	public static int getDataInt(Context context ,String key,int intdef){
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getInt(key, intdef);
	}
	/**
	 * There is no overload without a default, so each caller decides what an unset flag means.
	 */
	public static boolean getDataBoolean(Context context ,String key,boolean defaltBol){
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getBoolean(key, defaltBol);
	}
	
	/**
	 * Each call opens an editor, stages one String and commits. commit writes the file
	 * synchronously on the calling thread, and its success flag is not passed back to the caller.
	 * Saving several values takes as many separate commits.
	 */
	public static void setData(Context context,String key,String value){
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		editor.commit();
	}
	/**
	 * Java picks the overload from the static type of value: setData(context, key, 5) arrives here
	 * and stores an int, while setData(context, key, "5") stores a String. Only the matching
	 * getter can read each one back.
	 */
	public static void setData(Context context,String key,int value){
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	/**
	 * A put replaces whatever was stored under the key, whatever its type; after storing true
	 * here, getDataInt on the same key throws ClassCastException.
	 */
	public static void setData(Context context,String key,boolean value){
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * Checks form only: the whole string must be an optional minus sign followed by one or more
	 * ASCII digits. "-42" and "007" pass, while "", "+5", " 7" and "4.2" fail, and a null str
	 * throws NullPointerException. Range is not checked, so "99999999999" passes even though
	 * Integer.parseInt rejects it.
	 */
	public static boolean isInteger(String str) {

		// String.matches compiles the pattern anew on every call and succeeds only if the entire
		// string matches, not just a part of it.
		if (str.matches("-?\\d+"))
			return true;
		else {
			return false;
		}

	}
}
