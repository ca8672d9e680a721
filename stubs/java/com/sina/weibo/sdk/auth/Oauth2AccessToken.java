// Stand-in for the Weibo SDK (not to be had here): an access token and the time it expires.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
	private String mToken = "";
	private long mExpiresTime;

	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setToken(values.getString("access_token"));
		token.setExpiresTime(System.currentTimeMillis() + Long.parseLong(values.getString("expires_in")) * 1000);
		return token;
	}

	/**
	 * Ignores the expiry time, unlike the Weibo SDK, which also needs it to lie in the future.
	 */
	public boolean isSessionValid() {
		return !TextUtils.isEmpty(mToken);
	}

	public String getToken() {
		return mToken;
	}

	public void setToken(String token) {
		mToken = token;
	}

	public long getExpiresTime() {
		return mExpiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		mExpiresTime = expiresTime;
	}
}
