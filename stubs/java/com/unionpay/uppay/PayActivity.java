package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the UnionPay plug-in's pay screen (not the plug-in): it takes no payment and at
 * once returns the extra pay_result = "cancel". Only a test's own call to setNextResult (e.g.
 * "success" or "fail") changes the next answer; it is used once.
 */
public class PayActivity extends Activity {
	private static String nextResult;

	/** Sets the pay_result of the next pay screen; used once. */
	public static synchronized void setNextResult(String result) {
		nextResult = result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String result;
		synchronized (PayActivity.class) {
			result = nextResult != null ? nextResult : "cancel";
			nextResult = null;
		}
		System.out.println("[unionpay] pay(tn=" + getIntent().getStringExtra("tn") + ") -> " + result);
		setResult(RESULT_OK, new Intent().putExtra("pay_result", result));
		finish();
	}
}
