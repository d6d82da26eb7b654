package com.meldatix.billing.modle;

/**
 * 服务器地址: settings the game may change before Control.init. The defaults point at the billing
 * stand-in on this machine.
 */
public class Dates {
	// 计费点列表
	public static String billing_url = "http://127.0.0.1:8420/billing";
	// 累计支付金额
	public static String cumulative_url = "http://127.0.0.1:8420/cumulative";
	// 计费结果
	public static String result_url = "http://127.0.0.1:8420/result";
	// 展示次数
	public static String count_show_url = "http://127.0.0.1:8420/countshow";
	// 排行榜上传 / 获取
	public static String put_top_url = "http://127.0.0.1:8420/puttop";
	public static String get_top_url = "http://127.0.0.1:8420/gettop";
	// 银联订单
	public static String upomp_url = "http://127.0.0.1:8420/upomp";
	public static String alternate_upomp_url = "http://127.0.0.1:8420/upomp";
}
