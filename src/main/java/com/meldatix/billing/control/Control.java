/*
 * Holds the billing SDK's shared static state and routes its flows. init keeps the game activity
 * and a device id, registers the SMS-sent receiver and asks the server for the billing point list;
 * offline, it falls back to the point file in the assets. Server calls are URLs built by query
 * from the Dates addresses, and openHttp fetches them on a worker thread and hands each answer to
 * HttpRunnable with a run id. The set...Data methods read the status of such answers. Result
 * dialogs record payResult before sendResult reads it, so a dialog must be shown before its result
 * is reported. init must run first, because the screens and callbacks read the activity and
 * NativePay it stores.
 */
package com.meldatix.billing.control;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.meldatix.billing.activity.AlixView;
import com.meldatix.billing.activity.Orders;
import com.meldatix.billing.dialog.DoubleLandscapeDialog;
import com.meldatix.billing.dialog.DoublePortraitDialog;
import com.meldatix.billing.dialog.SingleLandscapeDialog;
import com.meldatix.billing.dialog.SinglePortraitDialog;
import com.meldatix.billing.modle.Dates;
import com.meldatix.billing.modle.Debug;
import com.meldatix.billing.modle.Record;
import com.meldatix.billing.object.Point;
import com.meldatix.billing.object.Service;
import com.meldatix.billing.top.TopDataInfo;
import com.meldatix.billing.top.TopItemInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.nxyk.R;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 计费控制: the SDK's state and entry points. The game calls init once, then openAlixView, the
 * two-button dialogs and setTopData; the SDK's screens call the rest.
 */
public class Control {
	private static final String TAG = "Control";
	/**
	 * Action that smsSentReceiver listens for; an SMS sent through Tools.sendSMS with this string
	 * as sentAction reports its send result to that receiver.
	 */
	private static final String SMS_SENT = "com.meldatix.billing.telephony.SMS_SENT";
	// 本地计费点文件 (src/main/assets)
	private static final String LOCAL_POINTS = "billing_points.json";
	// 排行榜: the boards' names in requests and answers
	private static final String[] BOARDS = { "one", "two", "three" };

	/**
	 * Set by init and again by initItems, so it holds whichever activity was last handed to
	 * either.
	 */
	public static Activity thisAct;
	public static volatile String view;
	public static ProgressDialog chargeProgressDialog;
	/**
	 * Set to 1 by smsSentReceiver once the send result is known; volatile so reads on other
	 * threads see the latest write.
	 */
	public static volatile int isNextStep;
	/**
	 * True only when the SMS_SENT broadcast carried RESULT_OK.
	 */
	public static volatile boolean yx_chargeResult;
	/**
	 * Texts for the charge progress, set by initItems; setOrders leaves the title null.
	 */
	public static String progressTitle, progressDetail;
	public static int chargeType;

	/**
	 * The activity given to init; getContext returns it, so it is null until init runs.
	 */
	private static Activity game;
	private static NativePay nativePay;
	/**
	 * pointId is billingId written as a string, and openAlixView sets both together.
	 */
	private static String gameId, exchId, imei, pointId;
	/**
	 * billingId is an index into pointList; resultId, set by the two-argument overloads, is reused
	 * when showSinglePortraitDialog is called without one.
	 */
	private static int billingId, resultId;
	// the result (1 success, 0 failure) of the last result dialog, which sendResult reports
	private static int payResult;
	private static List<Point> pointList;
	private static volatile boolean initDate;
	/**
	 * The SMS order in progress, set by setOrders and read by smsSentReceiver to build its result
	 * report.
	 */
	private static Orders orders;
	/**
	 * Created once, by init or by the first sendMsg, and reused afterwards.
	 */
	private static ChargeHandler chargeHandler;
	/**
	 * The context smsSentReceiver is currently registered on, kept so the next init can unregister
	 * it there before registering on the new activity; without it a second init would leave the
	 * receiver registered twice.
	 */
	private static Context receiverHost;

	// 排行榜
	private static String userName;
	/**
	 * Leaderboard values from setTopData, read back through the getters below.
	 */
	private static long oneContent, twoContent, threeContent;
	private static int level, isVip;

	/** 初始化: the game's activity, game id, channel id and callbacks. */
	public static void init(Activity activity, String gameId, String exchId, NativePay nativePay) {
		game = activity;
		thisAct = activity;
		Control.gameId = gameId;
		Control.exchId = exchId;
		Control.nativePay = nativePay;
		imei = readImei(activity);
		if (chargeHandler == null) {
			// the game calls init on its main thread, so the handler runs on the main looper
			chargeHandler = new ChargeHandler();
		}
		// A second init unregisters from the earlier activity first; the catch covers a receiver
		// the old host no longer holds.
		if (receiverHost != null) {
			try {
				receiverHost.unregisterReceiver(smsSentReceiver);
			} catch (IllegalArgumentException e) {
				// the earlier host already dropped it
			}
		}
		receiverHost = activity;
		activity.registerReceiver(smsSentReceiver, new IntentFilter(SMS_SENT));
		// Online, the list is requested with an empty point id and the cumulative SMS amount kept
		// by setCumulativeData ("0" before any), and the answer goes to HttpRunnable 0; offline
		// the same run id gets a null answer.
		if (isNetwork(activity)) {
			openHttp(0, billingUrl(gameId, imei, "", Record.readSmsTopMoney(activity, "SmsTopMoney")));
		} else {
			// 离线: the list comes from the local point file
			new HttpRunnable(0, null).run();
		}
	}

	/**
	 * Tries the telephony device id, then Settings.Secure.ANDROID_ID, then a fixed fallback
	 * string, so the result is never null; a missing permission shows up as SecurityException and
	 * only moves on to the next source.
	 */
	private static String readImei(Context context) {
		String id = null;
		try {
			id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException e) {
			Debug.Log_d(TAG, "readImei", "no device id: " + e.getMessage());
		}
		if (id == null) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return id != null ? id : "000000000000000";
	}

	public static Context getContext() {
		return game;
	}

	public static String getGameId() {
		return gameId;
	}

	public static String getExchId() {
		return exchId;
	}

	public static String getImei() {
		return imei;
	}

	public static String getPointId() {
		return pointId;
	}

	public static int getBillingId() {
		return billingId;
	}

	public static int getResultId() {
		return resultId;
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	/**
	 * True only when there is an active network and it reports connected; with no active network
	 * at all the result is false.
	 */
	public static boolean isNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	// ---------------- 计费点 ----------------

	public static List<Point> getPointList() {
		return pointList;
	}

	public static void setPointList(List<Point> list) {
		pointList = list;
	}

	public static boolean getInitDate() {
		return initDate;
	}

	public static void setInitDate(boolean value) {
		initDate = value;
	}

	/** 打开支付界面 for point billingId of the list. */
	public static void openAlixView(int billingId) {
		Control.billingId = billingId;
		pointId = String.valueOf(billingId);
		// With a list loaded, billingId must be a valid index, since it goes straight to get; with
		// no list the pay screen starts without a point set here.
		if (pointList != null) {
			AlixView.setPoint(pointList.get(billingId));
		}
		Intent intent = new Intent(getContext(), AlixView.class);
		// FLAG_ACTIVITY_NEW_TASK lets the start succeed from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getContext().startActivity(intent);
	}

	/**
	 * resultId is stored before the pay screen opens, so getResultId returns it while that screen
	 * is up.
	 */
	public static void openAlixView(int billingId, int resultId) {
		Control.resultId = resultId;
		openAlixView(billingId);
	}

	/** 向服务器请求计费点: returns the answer, null when the server cannot be reached. */
	public static String sendBilling(String gameId, String imei, String pointId, String smsTopMoney) {
		return fetch(billingUrl(gameId, imei, pointId, smsTopMoney));
	}

	private static String billingUrl(String gameId, String imei, String pointId, String smsTopMoney) {
		return query(Dates.billing_url, "gameid", gameId, "imei", imei, "pointid", pointId, "smstopmoney", smsTopMoney);
	}

	/** The answer's points, or null when the answer has none or cannot be read. */
	public static List<Service> getBillingData(String answer) {
		// A null answer (server unreachable) or text that is not JSON ends in the catch; an answer
		// without a points array gives null, while an empty array gives an empty list.
		try {
			JSONArray points = new JSONObject(answer).optJSONArray("points");
			return points == null ? null : readServices(points);
		} catch (Exception e) {
			Debug.Log_d(TAG, "getBillingData", "no billing answer");
			return null;
		}
	}

	/**
	 * pointId, serviceId, startType, price and subject are required: getString throws for a
	 * missing one and the whole list is lost in the caller's catch; every other key defaults to ""
	 * or 0.
	 */
	private static List<Service> readServices(JSONArray points) throws Exception {
		List<Service> list = new ArrayList<Service>();
		for (int i = 0; i < points.length(); i++) {
			JSONObject o = points.getJSONObject(i);
			Service s = new Service();
			s.setPointId(o.getString("pointId"));
			s.setPoint_serviceId(o.getString("serviceId"));
			s.setPointStartType(o.getString("startType"));
			s.setPointPrice(o.getString("price"));
			s.setPointSubject(o.getString("subject"));
			s.setPointBody(o.optString("body"));
			s.setPointDescribe(o.optString("describe"));
			s.setTelephone(o.optString("telephone"));
			s.setSms_paramNum(o.optString("smsNum"));
			s.setSms_paramContent(o.optString("smsContent"));
			s.setDayNum(o.optInt("dayNum"));
			s.setMonNum(o.optInt("monNum"));
			s.setSleepTime(o.optInt("sleepTime"));
			list.add(s);
		}
		return list;
	}

	/** 本地计费点: the list from the point file in the assets, null when it cannot be read. */
	public static List<Point> setDescriptive() {
		// The asset file is a top-level JSON array of points, unlike the server answer, which
		// wraps them in a points key; a missing file or a bad entry gives null.
		try {
			InputStream in = getContext().getAssets().open(LOCAL_POINTS);
			return setDescriptive(readServices(new JSONArray(readAll(in))));
		} catch (Exception e) {
			Debug.Log_d(TAG, "setDescriptive", "local point file: " + e);
			return null;
		}
	}

	/**
	 * Each Service already is a Point, so the list is only copied into a new List<Point> with no
	 * field conversion.
	 */
	public static List<Point> setDescriptive(List<Service> services) {
		return new ArrayList<Point>(services);
	}

	// ---------------- 网络 ----------------

	/** Fetches url on a new thread and runs new HttpRunnable(runId, answer) on the main looper. */
	public static void openHttp(final int runId, final String url) {
		new Thread() {
			public void run() {
				String answer = fetch(url);
				new Handler(Looper.getMainLooper()).post(new HttpRunnable(runId, answer));
			}
		}.start();
	}

	/**
	 * Plain GET with 15-second connect and read timeouts; any IOException, including an HTTP error
	 * status thrown by getInputStream, is logged and gives null, and the connection is dropped in
	 * every case.
	 */
	private static String fetch(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			return readAll(conn.getInputStream());
		} catch (IOException e) {
			Debug.Log_d(TAG, "fetch", url + " : " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Reads 4 KB chunks until read reports the end, decodes the bytes as UTF-8, and closes the
	 * stream even when reading fails.
	 */
	private static String readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/** base?k1=v1&k2=v2..., values URL-encoded. */
	private static String query(String base, String... pairs) {
		StringBuilder sb = new StringBuilder(base);
		try {
			for (int i = 0; i < pairs.length; i += 2) {
				sb.append(i == 0 ? '?' : '&').append(pairs[i]).append('=')
						.append(URLEncoder.encode(String.valueOf(pairs[i + 1]), "UTF-8"));
			}
		} catch (IOException e) {
			// UTF-8 is always there
		}
		return sb.toString();
	}

	/** 展示次数统计 (HttpRunnable 6). */
	public static String sendCountShow(String gameId, String exchId, String imei, String type) {
		return query(Dates.count_show_url, "gameid", gameId, "exchid", exchId, "imei", imei, "type", type);
	}

	/** 累计支付金额 (HttpRunnable 1): the order's price is added to the imei's total. */
	public static String sendCumulative(Orders order) {
		return query(Dates.cumulative_url, "gameid", order.getGameId(), "exchid", order.getExchId(),
				"imei", order.getImei(), "orderid", order.getOrderId(), "pointid", order.getPointId(),
				"price", order.getPoint().getPointPrice());
	}

	/** 计费结果 (HttpRunnable 4 / 5), with the result of the dialog shown for it. */
	public static String sendResult(Orders order) {
		return query(Dates.result_url, "gameid", order.getGameId(), "exchid", order.getExchId(),
				"imei", order.getImei(), "orderid", order.getOrderId(), "pointid", order.getPointId(),
				"serviceid", order.getServiceId(), "type", order.getType(), "result", String.valueOf(payResult));
	}

	/** The answer's status (1 = accepted), -1 when there is no readable answer. */
	private static int status(String answer) {
		try {
			return new JSONObject(answer).getInt("status");
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Only an accepted answer (status 1) that has a total stores it, and init sends that value as
	 * smstopmoney in the next point-list request; the answer is parsed once for status and again
	 * for total.
	 */
	public static void setCumulativeData(String answer) {
		Debug.Log_d(TAG, "setCumulativeData", "status = " + status(answer));
		if (status(answer) == 1) {
			try {
				Record.writeSmsTopMoney(getContext(), "SmsTopMoney", new JSONObject(answer).getString("total"));
			} catch (Exception e) {
				Debug.Log_d(TAG, "setCumulativeData", "no total");
			}
		}
	}

	public static void setStatisticalData(String answer) {
		Debug.Log_d(TAG, "setStatisticalData", "status = " + status(answer));
	}

	/** flag SUCCESS or FAIL: the reported outcome; the game hears when a success was accepted. */
	public static void setResultData(String flag, String answer) {
		int status = status(answer);
		Debug.Log_d(TAG, "setResultData", flag + " status = " + status);
		if ("SUCCESS".equals(flag) && status == 1) {
			nativePay.nativeSendSuccess(billingId);
		}
	}

	public static void setCountShowData(String answer) {
		Debug.Log_d(TAG, "setCountShowData", "status = " + status(answer));
	}

	public static void setLocalData(String answer) {
		Debug.Log_d(TAG, "setLocalData", "status = " + status(answer));
	}

	public static void setChannelRecordData(String answer) {
		Debug.Log_d(TAG, "setChannelRecordData", "status = " + status(answer));
	}

	// ---------------- 结果 ----------------

	public static void paySuccess(int billingId) {
		nativePay.nativePaySuccess(billingId);
		nativePay.nativeOnPause();
	}

	public static void payFailure(int billingId) {
		nativePay.nativePayFailure(billingId);
		nativePay.nativeOnPause();
	}

	public static void payCancel(int billingId) {
		nativePay.nativePayCancel(billingId);
		nativePay.nativeOnPause();
	}

	/**
	 * The two-argument forms store resultId first, so it is set before the callbacks run.
	 */
	public static void paySuccess(int billingId, int resultId) {
		Control.resultId = resultId;
		paySuccess(billingId);
	}

	public static void payFailure(int billingId, int resultId) {
		Control.resultId = resultId;
		payFailure(billingId);
	}

	public static void payCancel(int billingId, int resultId) {
		Control.resultId = resultId;
		payCancel(billingId);
	}

	/**
	 * viewId is the one given to the double dialog, passed back unchanged.
	 */
	public static void btnLeft(int viewId) {
		nativePay.nativeBtnLeft(viewId);
	}

	public static void btnRight(int viewId) {
		nativePay.nativeBtnRight(viewId);
	}

	// ---------------- 对话框 ----------------

	public static void showSingleLandscapeDialog(Context context, int title, int message, int billingId, int result, int resultId) {
		// Records result as payResult for sendResult, then hands every value to the dialog class
		// through its static setters before starting it.
		payResult = result;
		SingleLandscapeDialog.setDialogTitle(title);
		SingleLandscapeDialog.setDialogMessage(message);
		SingleLandscapeDialog.setBillingId(billingId);
		SingleLandscapeDialog.setBillingResult(result);
		SingleLandscapeDialog.setResultId(resultId);
		context.startActivity(new Intent(context, SingleLandscapeDialog.class));
	}

	public static void showSinglePortraitDialog(Context context, int title, int message, int billingId, int result, int resultId) {
		payResult = result;
		SinglePortraitDialog.setDialogTitle(title);
		SinglePortraitDialog.setDialogMessage(message);
		SinglePortraitDialog.setBillingId(billingId);
		SinglePortraitDialog.setBillingResult(result);
		SinglePortraitDialog.setResultId(resultId);
		context.startActivity(new Intent(context, SinglePortraitDialog.class));
	}

	/**
	 * Uses the resultId stored by the last openAlixView or pay-result overload that took one.
	 */
	public static void showSinglePortraitDialog(Context context, int title, int message, int billingId, int result) {
		showSinglePortraitDialog(context, title, message, billingId, result, resultId);
	}

	/** 游戏的双按钮对话框: the buttons answer btnLeft / btnRight(viewId); http counts the display. */
	public static void showDoubleLandscapeDialog(int viewId, int title, int message, int btnLeft, int btnRight, boolean http) {
		// Started from the init activity rather than a caller's context; http is passed to the
		// dialog as given.
		DoubleLandscapeDialog.setViewId(viewId);
		DoubleLandscapeDialog.setDialogTitle(title);
		DoubleLandscapeDialog.setDialogMessage(message);
		DoubleLandscapeDialog.setBtnLeft(btnLeft);
		DoubleLandscapeDialog.setBtnRight(btnRight);
		DoubleLandscapeDialog.setHttp(http);
		getContext().startActivity(new Intent(getContext(), DoubleLandscapeDialog.class));
	}

	public static void showDoublePortraitDialog(int viewId, int title, int message, int btnLeft, int btnRight, boolean http) {
		DoublePortraitDialog.setViewId(viewId);
		DoublePortraitDialog.setDialogTitle(title);
		DoublePortraitDialog.setDialogMessage(message);
		DoublePortraitDialog.setBtnLeft(btnLeft);
		DoublePortraitDialog.setBtnRight(btnRight);
		DoublePortraitDialog.setHttp(http);
		getContext().startActivity(new Intent(getContext(), DoublePortraitDialog.class));
	}

	// ---------------- 计费进度 / 短信 ----------------

	public static void sendMsg(int what) {
		// Creates the handler on first use if init has not; what is the message code, and
		// setOrders sends 1.
		if (chargeHandler == null) {
			chargeHandler = new ChargeHandler();
		}
		chargeHandler.sendEmptyMessage(what);
	}

	/**
	 * Only stores the values, replacing thisAct with activity.
	 */
	public static void initItems(String title, String detail, int chargeType, Activity activity) {
		progressTitle = title;
		progressDetail = detail;
		Control.chargeType = chargeType;
		thisAct = activity;
	}

	/** 短信计费开始: keeps the order and shows the charge progress until the SMS_SENT result. */
	public static void setOrders(Orders order) {
		// The order must be set before the SMS result arrives, since smsSentReceiver builds its
		// report from it.
		orders = order;
		initItems(null, "正在计费，请稍等...", 1, game);
		sendMsg(1);
	}

	private static final BroadcastReceiver smsSentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any result code other than RESULT_OK, such as a radio or service error, counts as a
			// failed charge.
			yx_chargeResult = getResultCode() == Activity.RESULT_OK;
			isNextStep = 1;
			Debug.Log_e(TAG, "SMS_SENT", "yx_chargeResult = " + yx_chargeResult);
			// The dialog is shown before sendResult so payResult holds this send's result; run id
			// 4 reports success and 5 failure.
			showSinglePortraitDialog(getContext(), R.string.dialog_title,
					yx_chargeResult ? R.string.str_pay_success : R.string.str_pay_failure, billingId, yx_chargeResult ? 1 : 0);
			openHttp(yx_chargeResult ? 4 : 5, sendResult(orders));
		}
	};

	// ---------------- 排行榜 ----------------

	/** The game's values for the leaderboard; rows (1-3) is the number of boards. */
	public static void setTopData(String userName, int rows, long one, long two, long three, int level, int isVip) {
		// rows goes to TopDataInfo; the other values are kept for the getters, and all three board
		// values are kept even when rows is below 3.
		Control.userName = userName;
		Control.oneContent = one;
		Control.twoContent = two;
		Control.threeContent = three;
		Control.level = level;
		Control.isVip = isVip;
		TopDataInfo.setRows(rows);
	}

	public static String getUserName() {
		return userName;
	}

	public static long getOneContent() {
		return oneContent;
	}

	public static long getTwoContent() {
		return twoContent;
	}

	public static long getThreeContent() {
		return threeContent;
	}

	public static int getLevel() {
		return level;
	}

	public static int getIsVip() {
		return isVip;
	}

	/** 上传排行榜数据 (off the main thread): returns the server's answer, null when unreachable. */
	public static String sendPutTop(String gameId, String imei, String userName, long one, int level, int isVip) {
		// The overload decides how many boards are sent: this one sends only one, and the others
		// add two and three.
		return putTop(gameId, imei, userName, level, isVip, one);
	}

	public static String sendPutTop(String gameId, String imei, String userName, long one, long two, int level, int isVip) {
		return putTop(gameId, imei, userName, level, isVip, one, two);
	}

	public static String sendPutTop(String gameId, String imei, String userName, long one, long two, long three, int level, int isVip) {
		return putTop(gameId, imei, userName, level, isVip, one, two, three);
	}

	/**
	 * Board values are appended after the encoded query under the BOARDS names, in order; they are
	 * numbers, so they need no encoding. Example: values 120 and 5 end the URL with
	 * "&one=120&two=5". Blocks like fetch.
	 */
	private static String putTop(String gameId, String imei, String userName, int level, int isVip, long... values) {
		String url = query(Dates.put_top_url, "gameid", gameId, "imei", imei, "username", userName,
				"level", String.valueOf(level), "isvip", String.valueOf(isVip));
		for (int i = 0; i < values.length; i++) {
			url += "&" + BOARDS[i] + "=" + values[i];
		}
		return fetch(url);
	}

	public static void setPutTopData(String answer) {
		Debug.Log_t(TAG, "setPutTopData", "status = " + status(answer));
	}

	public static String sendGetTop(String gameId, String userName) {
		// Only builds the URL; getTopData fetches it and blocks, so it belongs off the main
		// thread.
		return query(Dates.get_top_url, "gameid", gameId, "username", userName);
	}

	public static String getTopData(String url) {
		return fetch(url);
	}

	/** Fills TopDataInfo from the answer; a board the answer lacks (or no answer) gets a null list. */
	public static void receiveGetTop(String answer) {
		// An unreadable or null answer still writes TopDataInfo: isvip and online become 0, and
		// every board gets a null list, self number -1 and self content 0, replacing the earlier
		// data.
		JSONObject o = null;
		try {
			o = new JSONObject(answer);
		} catch (Exception e) {
			Debug.Log_t(TAG, "receiveGetTop", "no answer");
		}
		TopDataInfo.setUserName(userName);
		TopDataInfo.setIsvip(o == null ? 0 : o.optInt("isvip"));
		TopDataInfo.setColumn(o == null ? 0 : o.optInt("online"));
		for (int i = 0; i < BOARDS.length; i++) {
			// Example: {"one":{"list":[...],"selfnum":3,"selfcontent":90}} fills oneList, sets
			// oneSelfNum 3 and oneSelfContent 90, and leaves two and three with null lists and -1.
			JSONObject b = o == null ? null : o.optJSONObject(BOARDS[i]);
			List<TopItemInfo> list = null;
			JSONArray rows = b == null ? null : b.optJSONArray("list");
			if (rows != null) {
				list = new ArrayList<TopItemInfo>();
				for (int j = 0; j < rows.length(); j++) {
					JSONObject r = rows.optJSONObject(j);
					TopItemInfo item = new TopItemInfo();
					item.setNumber(r.optInt("number"));
					item.setName(r.optString("name"));
					item.setContent(r.optLong("content"));
					item.setIsvip(r.optInt("isvip"));
					list.add(item);
				}
			}
			// -1 when the board or its selfnum key is missing, matching TopDataInfo's "not on that
			// board".
			int selfNum = b == null ? -1 : b.optInt("selfnum", -1);
			long selfContent = b == null ? 0 : b.optLong("selfcontent");
			// i follows BOARDS order: 0 is one, 1 is two, 2 is three.
			if (i == 0) {
				TopDataInfo.setOneList(list);
				TopDataInfo.setOneSelfNum(selfNum);
				TopDataInfo.setOneSelfContent(selfContent);
			} else if (i == 1) {
				TopDataInfo.setTwoList(list);
				TopDataInfo.setTwoSelfNum(selfNum);
				TopDataInfo.setTwoSelfContent(selfContent);
			} else {
				TopDataInfo.setThreeList(list);
				TopDataInfo.setThreeSelfNum(selfNum);
				TopDataInfo.setThreeSelfContent(selfContent);
			}
		}
	}
}
