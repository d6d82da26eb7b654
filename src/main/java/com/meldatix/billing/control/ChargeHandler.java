/*
 * Runs charge UI steps chosen by message code: 1 opens an indeterminate progress dialog kept in
 * Control.chargeProgressDialog, 2 dismisses it, and 3 toasts the Control.view text.
 */
package com.meldatix.billing.control;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

@SuppressLint("HandlerLeak")
class ChargeHandler extends Handler {
	public void handleMessage(Message msg) {

		switch (msg.what) {
		case 1:
			// 计费->进度条
			Control.chargeProgressDialog = ProgressDialog.show(Control.thisAct,
					Control.progressTitle, Control.progressDetail, true);
			// Only charge type 1 starts a ChargeWaiter, which later closes this dialog and sets
			// the result text.
			if (Control.chargeType == 1) {
				ChargeWaiter waiter = new ChargeWaiter();
				waiter.start();
			}
			break;
		case 2:
			// 结束计费进度条
			if (Control.chargeProgressDialog != null) {
				Control.chargeProgressDialog.dismiss();
			}
			break;
		case 3:
			// 最终提示框
			Toast.makeText(Control.thisAct, Control.view, Toast.LENGTH_SHORT)
					.show();
			// 计费成功/计费失败
			break;
		}
	}

}
