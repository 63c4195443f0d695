package com.unionpay;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the UnionPay payment plug-in (not the plug-in): startPayByJAR opens the given
 * pay activity (com.unionpay.uppay.PayActivity, the stand-in billing screen) for result with the
 * order's tn and mode. It pays nothing; the answer comes back as the extra pay_result.
 */
public class UPPayAssistEx {
	public static final int REQUEST_CODE = 10;

	public static void startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvide, String tn, String mode) {
		System.out.println("[unionpay] startPayByJAR(tn=" + tn + ",mode=" + mode + ")");
		Intent intent = new Intent(activity, payActivity);
		intent.putExtra("tn", tn);
		intent.putExtra("mode", mode);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}
}
