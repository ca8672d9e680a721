// Stand-in for the Weibo SDK (not to be had here): the app's sign-in settings.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {
	/**
	 * The arguments are dropped, unlike the Weibo SDK, which keeps them for the sign-in.
	 */
	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
	}
}
