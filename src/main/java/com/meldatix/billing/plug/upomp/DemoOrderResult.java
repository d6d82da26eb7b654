/*
 * Shows the outcome of a UnionPay plugin payment. onCreate reads the returned XML from the
 * intent's "xml" extra, parses it with DemoParserUnionPayResult, and chooses success or failure
 * from the respCode field. Both branches clear the XML held by Upomp, close the activity and show
 * a result dialog through Control. When a network is available and Upomp holds an order, they also
 * report the outcome with openHttp, using code 4 for success and 5 for failure.
 */
package com.meldatix.billing.plug.upomp;

import android.app.Activity;
import android.os.Bundle;

import com.meldatix.billing.control.Control;
import com.meldatix.billing.modle.Debug;

import org.cocos2dx.nxyk.R;

public class DemoOrderResult extends Activity
{	
	private static final String TAG = "DemoOrderResult";
	
	private DemoParserUnionPayResult payResult;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{		
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.upomp_merchant_pay_result);
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			String str = bundle.getString("xml");
			// If the bundle is missing or the xml extra is null or empty, the activity only shows
			// its layout, with no dialog and no report.
			if (null != str && !str.equals(""))
			{
				payResult = new DemoParserUnionPayResult();
				payResult.ReadUnionPayResult(str);
				// Only respCode "0000" or "5614" counts as success. Any other value, including
				// null when the XML has no respCode element, takes the failure branch.
				if ("0000".equals(payResult.payResult[DemoParserUnionPayResult.respCode])
						|| "5614".equals(payResult.payResult[DemoParserUnionPayResult.respCode]))
				{					 
					Upomp.setXml("");
					finish();
					Debug.Log_e("DemoOrderResult", "onCreate", "支付成功！");
					
					if ("cocos2dx".equals("unity3d")) {
						Control.showSinglePortraitDialog(Control.getContext(), R.string.dialog_title, R.string.str_pay_success, Control.getBillingId(), 1, Control.getResultId());
					} else {
						Control.showSinglePortraitDialog(Control.getContext(), R.string.dialog_title, R.string.str_pay_success, Control.getBillingId(), 1);
					}					
					paySuccess();		
				} else
				{					
					Upomp.setXml("");
					finish();
					Debug.Log_e("DemoOrderResult", "onCreate", "支付失败！");
					
					if ("cocos2dx".equals("unity3d")) {
						Control.showSinglePortraitDialog(Control.getContext(), R.string.dialog_title, R.string.str_pay_failure, Control.getBillingId(), 0, Control.getResultId());
					} else {
						Control.showSinglePortraitDialog(Control.getContext(), R.string.dialog_title, R.string.str_pay_failure, Control.getBillingId(), 0);
					}										
					payFailure();
				}
			}
		}		
	}
	
	private void paySuccess() {
		// The report is skipped without notice when the device is offline or no order was stored
		// through Upomp.setOrders.
		if (Control.isNetwork(DemoOrderResult.this) && (Upomp.getOrders() != null)) {
			Control.openHttp(4, Control.sendResult(Upomp.getOrders()));			
		}
	}
	
	private void payFailure () {
		if (Control.isNetwork(DemoOrderResult.this) && (Upomp.getOrders() != null)) {			
			Control.openHttp(5, Control.sendResult(Upomp.getOrders()));
		}
	}
	
}
