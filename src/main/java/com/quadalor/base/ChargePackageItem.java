/*
 * Immutable holder for one recharge package's fields as parsed elsewhere. Apart from sort_id,
 * every value stays the string the server sent, so callers must parse the price and flags
 * themselves.
 */
package com.quadalor.base;


/** A recharge package of the goods config (RechargeNewGoodsInfo). */
public class ChargePackageItem {
	/**
	 * This is the package's ordering key, and the only field held as an int.
	 */
	private final int sort_id;
	private final String bid;
	private final String goods_id;
	private final String recommend_flag;
	private final String name;
	private final String des;
	private final String price;

	public ChargePackageItem(int sort_id, String bid, String goods_id, String recommend_flag, String name,
			String des, String price, String buy_limit, String goods_type, String total_flag) {
		this.sort_id = sort_id;
		this.bid = bid;
		this.goods_id = goods_id;
		this.recommend_flag = recommend_flag;
		this.name = name;
		this.des = des;
		this.price = price;
	}
	public int getSort_id() { return sort_id; }
	public String getRecommend_flag() { return recommend_flag; }
	public String getName() { return name; }
	public String getBid() { return bid; }
	public String getGoods_id() { return goods_id; }
	public String getPrice() { return price; }
	public String getDes() { return des; }
}
