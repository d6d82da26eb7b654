/*
 * Runs one network-result step chosen by the id given at construction, and hands the JSON string
 * to the matching Control setter. Any exception is caught and logged, so a failing step ends
 * quietly, and an id with no case does nothing.
 */
package com.meldatix.billing.control;

import com.meldatix.billing.modle.Debug;
import com.meldatix.billing.object.Service;

import java.util.List;

public class HttpRunnable implements Runnable {
	private static final String TAG = "HttpRunnable";
	private int runId;
	private String strJson;

	public HttpRunnable(int id, String json) {
		this.runId = id;
		this.strJson = json;
		Debug.Log_e(TAG, "HttpRunnable", "runId = " + this.runId);
	}

	public void run() {
		try {
			switch (runId) {
			case 0:// 初始化
				// The init-date flag is set only when a network is present; parsing runs either
				// way.
				if (Control.isNetwork(Control.getContext()))
					Control.setInitDate(true);
				List<Service> list = Control.getBillingData(strJson);
				// A null or empty service list falls back to the no-argument setDescriptive.
				if (list != null && list.size() > 0) {
					Control.setPointList(Control.setDescriptive(list));
				} else {
					Control.setPointList(Control.setDescriptive());
				}

				if (Control.getPointList() == null)
					Debug.Log_v(TAG, "run", "Control.list_point = null");
				break;
			case 1:
				Control.setCumulativeData(strJson);
				break;
			case 2:
				Control.setStatisticalData(strJson);
				break;
			case 4:
				// Ids 4 and 5 share one setter and differ only in the SUCCESS or FAIL tag.
				Control.setResultData("SUCCESS", strJson);
				break;
			case 5:
				Control.setResultData("FAIL", strJson);
				break;
			case 6:// 展示次数统计
				Control.setCountShowData(strJson);
				break;
			case 8:// 推送
				Control.setPutTopData(strJson);
				break;
			case 30:// 发送本地为指定计费点一些信息
				Control.setLocalData(strJson);
				break;
			case 31:// 发送渠道记录
				Control.setChannelRecordData(strJson);
				break;

			default:
				break;
			}
		} catch (Exception e) {
			Debug.Log_d(TAG, "插件--run", "Exception");
		}

	}
}
