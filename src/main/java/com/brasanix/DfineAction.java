/*
 * Holds app-wide constants: intent action strings that components use to tell one another apart
 * when broadcasting or starting services, resource ids taken from the generated R class, and a few
 * static switches. Fields marked final are fixed at build time. The rest (v, phoneNumberUrl,
 * isLoadRrechargePackage, directphone, AUTO_REG_MARK, invite, isOpenDetectionServer) can be
 * reassigned at runtime. One assignment is then seen by every reader in the same process.
 */
package com.brasanix;

import com.xingchen.R;

/**
 * Only static members, so it is read directly and never needs an instance.
 */
public class DfineAction {

	/** 版本号 */
	public static String v = "1.0.0";
	/**
	 * Final, unlike v above, so code comparing against this value can rely on it not changing.
	 */
	public static final String pv = "android";
	/**
	 * Final string read directly by callers, so changing it requires a rebuild.
	 */
	public static final String new_key = "YOUR_KEY_HERE";
	/**
	 * Shaped like a JSON reply with a result field of -99 and a reason text, so it can go through
	 * the same parsing as a real server response.
	 */
	public static final String defaultResult = "{\"result\":-99,\"reason\":\"服务器异常,请稍后再试!\"}";
	/**
	 * Plain HTTP address held as a final constant.
	 */
	public static final String addrurl = "http://203.0.113.10:9999/addrok.html";

	/** 短信转发发送成功后的广播 */
	public static final String ACTION_SMS_SENT = "xingchen_sms_sent";
	/** 短信转发接受到后的广播 */
	public static final String ACTION_SMS_ISRECEIVEDSMSRECEIVER = "xingchen_sms_isreceivedsmsreceiver";
	/** 本地号码识别服务鏈接的广播 */
	public static final String ACTION_PHONE_REG = "xingchen_phone_number_register";
	/** 支付宝下载地址 */
	public static final String AlipayUrl = "http://wap.dialer.example/static/plugins/alipaymsp.apk";
	/** 是否开启推送功能 */
	public static final boolean isLoadPush = false;
	/** 本地手机识别服务地址 */
	public static String phoneNumberUrl = "http://wap.numberlookup.example/location/PhoneNumberQuery.dat";
	/** 注册成功后刷新充值入口或切换到增值套餐界面 */
	public static final String ACTION_REGSENDMONEY = "com.xingchen.regsendmoeny";
	/** 充值界面的充值信息变更后关于充值信息的广播 */
	public static final String ACTION_RECHARGE_INFO = "com.xingchen.rechargeinfo";
	/** 动态修改支付界面 */
	public static final String ACTION_UPDATEPAYINFO = "com.xingchen.payinfoupdate";
	/** 是否加载套餐列表 */
	public static boolean isLoadRrechargePackage = false;
	/** 拨号界面通过关键字加载电话号码 */
	public static final String ACTION_DIAL_CALL = "com.xingchen.dial.call";
	/** 拨号按钮拨号成功后的广播说明 */
	public static final String ACTION_DIAL_BroadcastReceiver = "com.xingchen.dial.call.BroadcastReceiver";
	/** ACTION_DIAL_EDITTEXT_SETNULL拨号界面edittext空间数据清空的广播 */
	public static final String ACTION_DIAL_EDITTEXT_SETNULL = "com.xingchen.show.edittext_setnull";
	/** 是否是直连的标志 */
	public static boolean directphone=true;
	/** 监听用户点击数量的服务 */
	public static final String ACTION_MONITOR_THE_USER_CLICKS = "com.xingchen.count.action";
	/** 标注是自动注册的用户 */
	public static String AUTO_REG_MARK = "q";
	/** 邀请码 */
	public static String invite = "14";
	
	/**
	 * Action strings must stay unique across this class, because a receiver filtering on one
	 * action would also catch any other constant with the same text.
	 */
	public static final String ACTION_LOAD_NOTICE = "com.xingchen.loadnotice";
	
	/**
	 * These three share the register prefix but differ in suffix, so each can serve as its own key
	 * without collision.
	 */
	public static final String REGISTER_SID = "xingchen_register_on_sid";
	public static final String REGISTER_DAY = "xingchen_register_on_which_day";
	public static final String REGISTER_TIMES = "xingchen_register_times";
	/** 拨号界面，呼叫中拨号音 */
	public static final int ACTION_INCALL_DRWDIAL = R.raw.dialling_tone;
	
	/** 图标的资源 */
	public static final int ACTION_ICON_GETDRAWABLEVALUE=R.drawable.icon;
	/** 通知图片的资源  */
	public static final int ACTION_NEWS_GETDRAWABLEVALUE=R.drawable.kc_news;
	
	/** 自动登录广播 */
	public static final String ACTION_AUTO_LOADINCALLINIT = "com.xingchen.loadInCallInit";
	/** 自动注册广播 */
	public static final String ACTION_AUTO_REGISTER_SUCCESS = "com.xingchen.succeed_register";
	/**
	 * Kept distinct from the other show actions, such as the notice and edit-text ones.
	 */
	public static final String ACTION_SHOW_CALLLOG = "com.xingchen.show.calllog";
	/** 发送消息的广播 */
	public static final String ACTION_SENDSUCCESSREGITMSG = "com.xingchen.sendmsg";
	/** 是否打开检测 */
	public static boolean isOpenDetectionServer = true;
	/** 初始化注册服务 */
	public static final String ACTION_INIT_REGSERVICE = "com.xingchen.action.regservice";
	/** 刷新list列表 */
	public static final String REFERSHLISTACTION = "com.xingchen.refreshlistaction";
	/** 通知数量更新的广播 */
	public static final String ACTION_UPDATENOTICENUM = "com.xingchen.updatenoticenum";
	/** 返回查询，充值订单状态的广播 */
	public static final String orderListReason_action = "com.xingchen.succeed_getorderlist";
	
	/**
	 * Sender and receiver must use this exact text; editing it here changes both at once.
	 */
	public static final String ACTION_SHOW_NOTICE = "com.xingchen.shownotice";
	
	/**当前加载联系人列表的广播*/
	public static final String CURRENT_LOGD_CONTACTLISTACTION = "com.xingchen.currentloadcontentlistaction";
	
	/**更新拨号界面的总的显示*/
	public static final String ACTION_UPDATEDIATIPSCONTENT = "com.xingchen.updateDiatipscontent";
	/** 更多界面的提示信息更新*/
	public static final String ACTION_UPDATEMORETIPSCONTENT = "com.xingchen.updateMoretipscontent";

}
