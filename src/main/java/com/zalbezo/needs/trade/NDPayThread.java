/*
 * Runs a PayTask payment of orderInfo, tied to the parent activity, inside this thread's run
 * method.
 */
package com.zalbezo.needs.trade;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;

public class NDPayThread extends Thread {
	private Activity parent;
	private String orderInfo;

	@Override
	public void run() {
		// 构造PayTask 对象
		PayTask alipay = new PayTask(parent);
		// 调用支付接口
		alipay.pay(orderInfo);
	}
}
