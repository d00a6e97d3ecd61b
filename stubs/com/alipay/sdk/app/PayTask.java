/*
 * Stand-in for the payment SDK (not rebuilt): no payment can be made, so pay() always answers
 * the unpaid result (status 6001) in the SDK's result format.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	/**
	 * orderInfo is ignored and the call returns at once, unlike Alipay's PayTask, which starts
	 * payment for the signed order string and blocks until the user finishes.
	 */
	public String pay(String orderInfo) {
		return "resultStatus={6001};memo={未支付};result={}";
	}
}
