package com.alipay.sdk.auth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the Alipay sign-in SDK (not the SDK): it never authorises by itself. auth()
 * answers the way a real sign-in returns, by opening the request's redirect URI with the query
 * parameters resultCode and authCode (HucnDialogActivity reads them). By default the answer is a
 * refusal, resultCode "401" and no authCode; only a test's own call to setNextAuthCode makes the
 * next answer resultCode "200" with that authCode.
 */
public class AlipaySDK {
	private static String nextAuthCode;

	/** Makes the next auth() answer authorised with this code; used once. */
	public static synchronized void setNextAuthCode(String authCode) {
		nextAuthCode = authCode;
	}

	public static void auth(Activity activity, APAuthInfo info) {
		String authCode;
		synchronized (AlipaySDK.class) {
			authCode = nextAuthCode;
			nextAuthCode = null;
		}
		Uri.Builder uri = Uri.parse(info.redirectUri).buildUpon();
		if (authCode != null) {
			uri.appendQueryParameter("resultCode", "200").appendQueryParameter("authCode", authCode);
		} else {
			uri.appendQueryParameter("resultCode", "401");
		}
		System.out.println("[alipay] auth(" + info.appId + "," + info.productId + ") -> " + uri.build());
		activity.startActivity(new Intent(Intent.ACTION_VIEW, uri.build()));
	}
}
