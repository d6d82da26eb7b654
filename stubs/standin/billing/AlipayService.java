// Stand-in for the Alipay mobile secure payment service (the payment app on the phone): it takes
// the order text that Alipay.setItemClick builds, checks it and answers with a result status.
// It answers unpaid unless a test's own call to setPaid(true) says the payer has paid.
package standin.billing;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AlipayService {
	public static final String PAID = "9000";
	public static final String UNPAID = "4000";
	public static final String BAD_ORDER = "4001";

	/** The fields an order text must carry, in the form key="value" joined by '&'. */
	static final String[] FIELDS = { "out_trade_no", "subject", "body", "total_fee", "point_id" };
	private static final Pattern PAIR = Pattern.compile("(\\w+)=\"([^\"]*)\"");

	private static boolean installed = true;
	private static boolean paid = false;

	public static boolean isInstalled() {
		return installed;
	}

	public static void setInstalled(boolean value) {
		installed = value;
	}

	public static void setPaid(boolean value) {
		paid = value;
	}

	/** Answers "resultStatus={code};memo={text};result={order text}". */
	public static String pay(String orderInfo) {
		String code;
		String memo;
		Map<String, String> order = parse(orderInfo);
		if (!installed) {
			code = UNPAID;
			memo = "支付服务未安装";
		} else if (order == null) {
			code = BAD_ORDER;
			memo = "订单信息错误";
		} else if (paid) {
			code = PAID;
			memo = "支付成功";
		} else {
			code = UNPAID;
			memo = "未支付";
		}
		return "resultStatus={" + code + "};memo={" + memo + "};result={" + (orderInfo == null ? "" : orderInfo) + "}";
	}

	/** The order's fields, or null when the text is not a complete, well-formed order. */
	static Map<String, String> parse(String orderInfo) {
		if (orderInfo == null) {
			return null;
		}
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (String part : orderInfo.split("&(?=\\w+=\")")) {
			Matcher m = PAIR.matcher(part);
			if (!m.matches() || map.put(m.group(1), m.group(2)) != null) {
				return null;
			}
		}
		for (String key : FIELDS) {
			String value = map.get(key);
			if (value == null || value.trim().length() == 0) {
				return null;
			}
		}
		try {
			if (Double.parseDouble(map.get("total_fee")) <= 0) {
				return null;
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return map.size() == FIELDS.length ? map : null;
	}
}
