package com.dorvarex.ihavespeaker.adapter;

/**
 * The place names of the address wheel in Information: provinces, the cities of each province
 * and the districts of each city. CITIES[p] belongs to PROVINCES[p], and COUNTIES[p][c] to
 * CITIES[p][c], so the three arrays must keep the same shape.
 */
public class AddressData {

	public static final String[] PROVINCES = { "北京", "上海", "广东", "浙江" };

	public static final String[][] CITIES = {
			{ "北京" },
			{ "上海" },
			{ "广州", "深圳" },
			{ "杭州", "宁波" } };

	public static final String[][][] COUNTIES = {
			{ { "东城区", "西城区", "朝阳区", "海淀区" } },
			{ { "黄浦区", "徐汇区", "浦东新区" } },
			{ { "越秀区", "天河区", "海珠区" }, { "福田区", "罗湖区", "南山区" } },
			{ { "上城区", "西湖区", "滨江区" }, { "海曙区", "江北区", "北仑区" } } };
}
