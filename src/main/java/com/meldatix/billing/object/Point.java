/*
 * A data holder for one billing point: Control.readServices fills it through the setters from each
 * JSON entry, and the getters feed the pay screen, the Alipay order text and the cumulative
 * report. Its fields are independent, and nothing here checks or derives them.
 */
package com.meldatix.billing.object;

/**
 * One billing point as the pay screen and the orders use it; each Service of the billing answer is one.
 */
public class Point {
	// 计费点标识
	private String pointId;
	public void setPointId(String pointId) {
		this.pointId = pointId;
	}
	public String getPointId() {
		return pointId;
	}

	// 计费标识
	private String point_serviceId;
	public void setPoint_serviceId(String point_serviceId) {
		this.point_serviceId = point_serviceId;
	}
	public String getPoint_serviceId() {
		return point_serviceId;
	}

	// 支付方式: SMS, WAP or THIRD
	private String pointStartType;
	public void setPointStartType(String pointStartType) {
		this.pointStartType = pointStartType;
	}
	public String getPointStartType() {
		return pointStartType;
	}

	// 价格(元)
	private String pointPrice;
	/**
	 * Kept as the answer's text; Alipay puts it into total_fee and sendCumulative into price
	 * unchanged, so no number parsing happens here.
	 */
	public void setPointPrice(String pointPrice) {
		this.pointPrice = pointPrice;
	}
	public String getPointPrice() {
		return pointPrice;
	}

	// 名称
	private String pointSubject;
	public void setPointSubject(String pointSubject) {
		this.pointSubject = pointSubject;
	}
	public String getPointSubject() {
		return pointSubject;
	}

	// 说明, "@" 换行
	private String pointBody;
	public void setPointBody(String pointBody) {
		this.pointBody = pointBody;
	}
	public String getPointBody() {
		return pointBody;
	}

	// 资费说明
	private String pointDescribe;
	public void setPointDescribe(String pointDescribe) {
		this.pointDescribe = pointDescribe;
	}
	public String getPointDescribe() {
		return pointDescribe;
	}

	// 客服电话
	private String telephone;
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
	public String getTelephone() {
		return telephone;
	}

	// 短信号码
	private String sms_paramNum;
	/**
	 * Empty string when the answer leaves out smsNum or smsContent, since readServices reads them
	 * with optString.
	 */
	public void setSms_paramNum(String sms_paramNum) {
		this.sms_paramNum = sms_paramNum;
	}
	public String getSms_paramNum() {
		return sms_paramNum;
	}

	// 短信内容
	private String sms_paramContent;
	public void setSms_paramContent(String sms_paramContent) {
		this.sms_paramContent = sms_paramContent;
	}
	public String getSms_paramContent() {
		return sms_paramContent;
	}

	// 每日次数
	private int dayNum;
	/**
	 * Zero when the answer leaves out dayNum, monNum or sleepTime, since those are read with
	 * optInt.
	 */
	public void setDayNum(int dayNum) {
		this.dayNum = dayNum;
	}
	public int getDayNum() {
		return dayNum;
	}

	// 每月次数
	private int monNum;
	public void setMonNum(int monNum) {
		this.monNum = monNum;
	}
	public int getMonNum() {
		return monNum;
	}

	// 间隔
	private int sleepTime;
	public void setSleepTime(int sleepTime) {
		this.sleepTime = sleepTime;
	}
	public int getSleepTime() {
		return sleepTime;
	}
}
