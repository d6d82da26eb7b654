/*
 * Polls Control.isNextStep until it becomes 1, then closes the progress dialog, resets the flag to
 * 0, sets the result text and sends code 3.
 */
package com.meldatix.billing.control;

class ChargeWaiter extends Thread {
	boolean isrun = true;

	public void run() {

		while (this.isrun) {
			if (Control.isNextStep == 1) {

				if (Control.chargeProgressDialog != null) {
					Control.chargeProgressDialog.dismiss();
				}

				// 最后是否成功了
				Control.isNextStep = 0;
				isrun = false;

				if (Control.yx_chargeResult) {
					Control.view = "计费成功";
				} else {
					Control.view = "计费失败";
				}
				Control.sendMsg(3);
			}
		}
	}

}
