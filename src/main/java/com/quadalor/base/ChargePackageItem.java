package com.quadalor.base;


/** A recharge package (TODO issue 6). */
public class ChargePackageItem {
	public ChargePackageItem(int sort_id, String bid, String goods_id, String recommend_flag, String name,
			String des, String price, String buy_limit, String goods_type, String total_flag) {
	}
	public int getSort_id() { return 0; }
	public String getRecommend_flag() { return ""; }
	public String getName() { return ""; }
	public String getBid() { return ""; }
	public String getGoods_id() { return ""; }
	public String getPrice() { return ""; }
	public String getDes() { return ""; }
}
