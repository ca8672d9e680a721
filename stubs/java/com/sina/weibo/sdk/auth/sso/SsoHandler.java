// Stand-in for the Weibo SDK (not to be had here): the sign-in completes on the main looper with a
// newly generated token that lasts a day.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.UUID;

public class SsoHandler {
	public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
	}

	public void authorize(final WeiboAuthListener listener) {
		final Bundle values = new Bundle();
		values.putString("access_token", UUID.randomUUID().toString());
		values.putString("expires_in", "86400");
		Log.i("SsoHandler", "authorize");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	/**
	 * Does nothing here, unlike the Weibo SDK, which ends a sign-in from the activity result.
	 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
