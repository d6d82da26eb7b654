/*
 * Extracts fields from a UnionPay XML payment result by pull parsing. ReadUnionPayResult walks the
 * parser events. A start tag whose name is in XML_KEY turns on that key's flag, and its end tag
 * turns it off. Each text event seen while a flag is on is stored in payResult at that key's
 * index. Callers read payResult using the public index constants.
 */
package com.meldatix.billing.plug.upomp;

import android.util.Xml;

import com.meldatix.billing.modle.Debug;

import java.io.Reader;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

public class DemoParserUnionPayResult {
	private static final String TAG = "DemoParserUnionPayResult";

	public static final int application = 0;

	public static final int merchantId = 1;

	public static final int merchantOrderId = 2;

	public static final int merchantOrderTime = 3;

	public static final int merchantOrderAmt = 4;

	public static final int cupsQid = 5;

	public static final int cupsTraceNum = 6;

	public static final int cupsTraceTime = 7;

	public static final int cupsRespCode = 8;

	public static final int respCode = 9;

	public static final int respDesc = 10;

	/**
	 * Positions must match the index constants above: respCode is 9, and XML_KEY[9] is "respCode".
	 */
	private String[] XML_KEY = { "application", "merchantId",
			"merchantOrderId", "merchantOrderTime", "merchantOrderAmt",
			"cupsQid", "cupsTraceNum", "cupsTraceTime", "cupsRespCode",
			"respCode", "respDesc" };

	private boolean[] isGetKeyDetails = new boolean[XML_KEY.length];

	/**
	 * An entry stays null when its element is absent from the XML.
	 */
	public String[] payResult = new String[XML_KEY.length];

	/**
	 * 获取 XML格式的支付结果里的信息
	 * 
	 * @param xmlPayResult
	 */
	public void ReadUnionPayResult(String xmlPayResult) {
		Reader reader = new StringReader(xmlPayResult);
		try {
			XmlPullParser pullParser = Xml.newPullParser();
			pullParser.setInput(reader);
			boolean isEnd = true;
			// The loop ends at END_DOCUMENT. A parse error ends it through the catch instead, and
			// the fields read up to that point remain in payResult.
			while (isEnd) {

				int event = pullParser.next();
				switch (event) {

				case XmlPullParser.START_DOCUMENT:
					break;

				case XmlPullParser.START_TAG:
					startElement(pullParser);
					break;

				case XmlPullParser.END_TAG:
					endElement(pullParser);
					break;

				case XmlPullParser.TEXT:
					textElement(pullParser);
					break;

				case XmlPullParser.END_DOCUMENT:
					isEnd = false;
					break;

				}

			}

		} catch (Exception e) {
			Debug.Log_d(TAG, "银联--ReadUnionPayResult", "Exception");
			e.printStackTrace();
		}
	}

	/**
	 * 判断指定元素的开始标签是否需要获取
	 * 
	 * @param pullParser
	 */
	private void startElement(XmlPullParser pullParser) {
		String keyName = pullParser.getName();
		for (int i = 0; i < XML_KEY.length; i++) {
			if (keyName.equals(XML_KEY[i])) {
				isGetKeyDetails[i] = true;
			}
		}
	}

	/**
	 * 判断指定元素的结束标签是否需要获取
	 * 
	 * @param pullParser
	 */
	private void endElement(XmlPullParser pullParser) {
		String keyName = pullParser.getName();
		for (int i = 0; i < XML_KEY.length; i++) {
			if (keyName.equals(XML_KEY[i])) {
				isGetKeyDetails[i] = false;
			}
		}
	}

	/**
	 * 取指定节点的值
	 * 
	 * @param pullParser
	 */
	private void textElement(XmlPullParser pullParser) {
		for (int i = 0; i < XML_KEY.length; i++) {
			if (isGetKeyDetails[i]) {
				// Every text event inside an open key element overwrites the previous one, so the
				// value kept is the last text piece seen before that element's end tag.
				payResult[i] = pullParser.getText();
			}
		}
	}	

}
