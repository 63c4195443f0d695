package com.alipay.sdk.auth;

/**
 * Stand-in for the Alipay sign-in SDK (not the SDK): the sign-in request LoginFragment builds,
 * kept as given; AlipaySDK reads its redirect URI.
 */
public class APAuthInfo {
	final String appId;
	final String productId;
	final String redirectUri;
	final String pid;

	public APAuthInfo(String appId, String productId, String redirectUri, String pid) {
		this.appId = appId;
		this.productId = productId;
		this.redirectUri = redirectUri;
		this.pid = pid;
	}
}
