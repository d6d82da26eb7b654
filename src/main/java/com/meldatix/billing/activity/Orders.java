/*
 * Builds one purchase order from a Point plus game, channel and device identifiers, and can start
 * its payment. The constructor copies the point's service id, point id, SMS content, day and month
 * counts and sleep time into fields. If isStart is true, it then branches on the type string. SMS
 * sends a text through Tools after registering the order with Control, ZFB and UPOMP hand the
 * order to their plug-in classes, and WAP and UNYA only log. For SMS, ZFB and UPOMP, a
 * cumulative-payment record is also posted when a network is available.
 */
package com.meldatix.billing.activity;

import android.content.Context;

import com.meldatix.billing.control.Control;
import com.meldatix.billing.modle.Debug;
import com.meldatix.billing.modle.Tools;
import com.meldatix.billing.object.Point;
import com.meldatix.billing.plug.alipay.Alipay;
import com.meldatix.billing.plug.upomp.Upomp;

public class Orders {
	private static final String TAG = "Orders";
	
	
	//游戏体标识
	private String gameId;
	public void setGameId(String gameId){
		this.gameId = gameId;
	}
	public String getGameId(){
		return this.gameId;
	}
	
	//渠道标识
	private String exchId;
	public void setExchId(String exchId){
		this.exchId = exchId;
	}
	public String getExchId(){
		return this.exchId;
	}
	
	//终端标识
	private String imei;
	public void setImei(String imei){
		this.imei = imei;
	}
	public String getImei(){
		return this.imei;
	}
	//计费标识
	private String serviceId;
	public void setServiceId(String serviceId){
		this.serviceId = serviceId;
	}
	public String getServiceId(){
		return this.serviceId;
	}
	//计费点标识
	private String pointId;
	public void setPointId(String pointId){
		this.pointId = pointId;
	}
	public String getPointId(){
		return this.pointId;
	}
	
	//订单标识
	private String orderId;
	public void setOrderId(String orderId){
		this.orderId = orderId;
	}
	public String getOrderId(){
		return this.orderId;
	}
	//计费类型
	private String type;
	
	/**
	 * Per-day and per-month counts copied from the point; this class only stores them for callers
	 * of the getters.
	 */
	private int dayNum,monNum;	
	private String sms_paramContent;
	
	private int sleepTime;
	public void setType(String type){
		this.type = type;
	}
	public String getType(){
		return this.type;
	}
	public int getDayNum() {
		return dayNum;
	}
	public void setDayNum(int dayNum) {
		this.dayNum = dayNum;
	}
	public int getMonNum() {
		return monNum;
	}
	public void setMonNum(int monNum) {
		this.monNum = monNum;
	}
	public String getSms_paramContent() {
		return sms_paramContent;
	}
	public void setSms_paramContent(String sms_paramContent) {
		this.sms_paramContent = sms_paramContent;
	}
	
	public void setSleepTime(int sleepTime) {
		this.sleepTime = sleepTime;
	}
	public int getSleepTime() {
		return sleepTime;
	}
	
	private Context context;
	public void setContext(Context context) {
		this.context = context;
	}
	public Context getContext() {
		return context;
	}
	
	private Point point;
	public void setPoint(Point point) {
		this.point = point;
	}
	public Point getPoint() {
		return point;
	}
	
	/**
	 * point must be non-null, because its getters are called at once. With isStart false, the
	 * fields are filled and no payment starts.
	 */
	public Orders(Context context, Point point, String gameId, String exchId, String imei, 
					String orderId, String type, boolean isStart){
		//参数初始化
		setContext(context);
		setPoint(point);
		setGameId(gameId);
		setExchId(exchId);
		setImei(imei);
		setServiceId(point.getPoint_serviceId());
		setPointId(point.getPointId());
		setOrderId(orderId);
		setType(type);
		setSms_paramContent(point.getSms_paramContent());
		setDayNum(point.getDayNum());
		setMonNum(point.getMonNum());
		setSleepTime(point.getSleepTime());
		// -------------------------------------------------------
		if(isStart){
			// Type matching is exact and case-sensitive, so an unlisted value such as sms starts
			// nothing and raises no error.
			if(getType().equals("SMS")){
				//发短信
				Debug.Log_e(TAG, "Orders", "发短信。。。");
				// The order is registered with Control first; then the point's SMS content is sent
				// to the point's SMS number.
				Control.setOrders(this);
				Tools.sendSMS(getContext(), point.getSms_paramNum(), point.getSms_paramContent(), "com.meldatix.billing.telephony.SMS_SENT");
				
				//网络保存用户累计支付金额和支付时间
				if(Control.isNetwork(getContext())){
					// sendCumulative builds the message from this order's fields and openHttp
					// sends it with request code 1. Without a network, this record is never
					// posted.
					String msg = Control.sendCumulative(this);
					Control.openHttp(1, msg);
				}
				
			}else if(getType().equals("WAP")){
				//WAP上网
				Debug.Log_e(TAG,"Orders","WAP联网。。。");
			}else if(getType().equals("ZFB")){
				//支付宝
				Debug.Log_e(TAG,"Orders","支付宝。。。");
				// The order is set on the plug-in first; then the payment is started with the
				// point and this order's id.
				Alipay.setOrders(this);
				Alipay.setItemClick(point,getOrderId());
				
				//网络保存用户累计支付金额和支付时间
				if(Control.isNetwork(getContext())){
					String msg = Control.sendCumulative(this);
					Control.openHttp(1, msg);
				}
				
			}else if(getType().equals("UNYA")){
				//猛犸
				Debug.Log_e(TAG,"Orders","猛犸。。。");
				
			}else if(getType().equals("UPOMP")){
				//创博银联
				Debug.Log_e(TAG,"Orders","创博银联。。。");
				// Upomp receives the order twice, through setOrders and again as the argument of
				// setOrderPay.
				Upomp.setOrders(this);
				Upomp.setOrderPay(point,this);
				
				//网络保存用户累计支付金额和支付时间
				if(Control.isNetwork(getContext())){
					String msg = Control.sendCumulative(this);
					Control.openHttp(1, msg);
				}
			}
		}
	}
}
