/*
 * Pays one billing point through AlipayService. setItemClick builds the order text, waits for
 * pay's result string, pulls out its resultStatus and compares it with AlipayService.PAID. Either
 * way it shows the result dialog first, which records payResult, and only then reports through
 * openHttp, when online and setOrders gave an order.
 */
package com.meldatix.billing.plug.alipay;

import com.meldatix.billing.activity.Orders;
import com.meldatix.billing.control.Control;
import com.meldatix.billing.modle.Debug;
import com.meldatix.billing.object.Point;

import org.cocos2dx.nxyk.R;

import standin.billing.AlipayService;

/**
 * 支付宝支付: 由计费点和订单号生成订单信息, 交给支付宝安全支付服务, 按其返回的结果状态提示并上报.
 */
public class Alipay {
	private static final String TAG = "Alipay";

	private static Orders orders;

	public static void setOrders(Orders obj) {
		orders = obj;
	}

	public static void setItemClick(Point point, String orderId) {
		String orderInfo = getOrderInfo(point, orderId);
		Debug.Log_u(TAG, "setItemClick", "orderInfo = " + orderInfo);
		String result = AlipayService.pay(orderInfo);
		Debug.Log_u(TAG, "setItemClick", "result = " + result);
		// A null result, or one without a readable resultStatus, takes the failure branch.
		if (AlipayService.PAID.equals(getResultStatus(result))) {
			Control.showSinglePortraitDialog(Control.getContext(), R.string.dialog_title, R.string.str_pay_success, Control.getBillingId(), 1);
			if (Control.isNetwork(Control.getContext()) && orders != null) {
				Control.openHttp(4, Control.sendResult(orders));
			}
		} else {
			Control.showSinglePortraitDialog(Control.getContext(), R.string.dialog_title, R.string.str_pay_failure, Control.getBillingId(), 0);
			if (Control.isNetwork(Control.getContext()) && orders != null) {
				Control.openHttp(5, Control.sendResult(orders));
			}
		}
	}

	// 订单信息: key="value", 以&连接
	private static String getOrderInfo(Point point, String orderId) {
		// Example: orderId "A1", subject "Gem", body "x", price "6" and pointId "3" give
		// out_trade_no="A1"&subject="Gem"&body="x"&total_fee="6"&point_id="3".
		return "out_trade_no=\"" + orderId + "\"&subject=\"" + point.getPointSubject()
				+ "\"&body=\"" + point.getPointBody() + "\"&total_fee=\"" + point.getPointPrice()
				+ "\"&point_id=\"" + point.getPointId() + "\"";
	}

	// 结果: resultStatus={...};memo={...};result={...}
	private static String getResultStatus(String result) {
		if (result == null) {
			return null;
		}
		// Example: "resultStatus={X};memo={}" gives "X"; a missing marker or closing brace gives
		// null.
		int start = result.indexOf("resultStatus={");
		if (start < 0) {
			return null;
		}
		start += "resultStatus={".length();
		int end = result.indexOf("}", start);
		return end < 0 ? null : result.substring(start, end);
	}
}
