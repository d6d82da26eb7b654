// Stand-in for the UnionPay payment plug-in (com.unionpay.upomp.tbow.paymain): takes the order XML
// ("xml") and the class to answer ("packageName"), and answers by starting that class with a result
// XML built from the order. It answers unpaid unless a test's own call to setPaid(true) says the
// payer has paid.
package com.unionpay.upomp.tbow;

import android.content.Intent;
import android.os.Bundle;
import android.util.Xml;

import com.unionpay.upomp.tbow.utils.MyBaseActivity;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class paymain extends MyBaseActivity {
	public static final String PAID = "0000";
	public static final String UNPAID = "0001";
	public static final String BAD_ORDER = "0002";

	/** The order elements the plug-in needs and copies into its answer. */
	static final String[] ORDER = { "merchantId", "merchantOrderId", "merchantOrderTime", "merchantOrderAmt" };

	private static boolean paid = false;
	private static int traceNum = 0;

	public static void setPaid(boolean value) {
		paid = value;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		String xml = extras == null ? null : extras.getString("xml");
		String className = extras == null ? null : extras.getString("packageName");
		if (className != null) {
			Intent intent = new Intent();
			intent.setClassName(appPackage != null ? appPackage : getPackageName(), className);
			intent.putExtra("xml", answer(readOrder(xml)));
			startActivity(intent);
		}
		finish();
	}

	/** The order's elements, or null when the XML is unreadable, misses one of ORDER or has no valid amount. */
	static Map<String, String> readOrder(String xml) {
		if (xml == null) {
			return null;
		}
		Map<String, String> map = new HashMap<String, String>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			String name = null;
			for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					name = parser.getName();
				} else if (event == XmlPullParser.TEXT && name != null) {
					map.put(name, parser.getText().trim());
				} else if (event == XmlPullParser.END_TAG) {
					name = null;
				}
			}
		} catch (Exception e) {
			return null;
		}
		for (String key : ORDER) {
			String value = map.get(key);
			if (value == null || value.length() == 0) {
				return null;
			}
		}
		try {
			// 金额: a positive number of fen
			return Long.parseLong(map.get("merchantOrderAmt")) > 0 ? map : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	static String answer(Map<String, String> order) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><upomp>");
		if (order == null) {
			element(sb, "respCode", BAD_ORDER);
			element(sb, "respDesc", "订单信息错误");
		} else {
			element(sb, "application", "PayRsp");
			for (String key : ORDER) {
				element(sb, key, order.get(key));
			}
			if (paid) {
				traceNum++;
				String trace = String.format("%06d", traceNum);
				String time = new SimpleDateFormat("MMddHHmmss").format(new Date());
				element(sb, "cupsQid", order.get("merchantOrderTime") + trace);
				element(sb, "cupsTraceNum", trace);
				element(sb, "cupsTraceTime", time);
				element(sb, "cupsRespCode", "00");
				element(sb, "respCode", PAID);
				element(sb, "respDesc", "支付成功");
			} else {
				element(sb, "respCode", UNPAID);
				element(sb, "respDesc", "未支付");
			}
		}
		return sb.append("</upomp>").toString();
	}

	private static void element(StringBuilder sb, String name, String value) {
		sb.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append('>');
	}

	private static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
