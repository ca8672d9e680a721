// Stand-in for the Weibo SDK (not to be had here): a post answers, on the main looper, with the
// status it created from the text and the picture URL, or fails without a token.
package com.sina.weibo.sdk.openapi;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import java.util.Date;

import org.json.JSONObject;

public class StatusesAPI {
	private static long sNextId = 1;
	private final Oauth2AccessToken mToken;

	public StatusesAPI(Oauth2AccessToken token) {
		mToken = token;
	}

	/**
	 * Nothing is sent to Weibo, and the picture ID and coordinates are ignored.
	 */
	public void uploadUrlText(String status, String imageUrl, String picId, String lat, String lon,
			final RequestListener listener) {
		String response = null;
		try {
			if (mToken != null && mToken.isSessionValid()) {
				JSONObject created = new JSONObject();
				created.put("created_at", new Date().toString());
				created.put("id", sNextId++);
				created.put("text", status);
				created.put("original_pic", imageUrl);
				response = created.toString();
			}
		} catch (Exception e) {
		}
		Log.i("StatusesAPI", "uploadUrlText " + response);
		final String reply = response;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (reply == null) {
					listener.onWeiboException(new WeiboException("invalid access token"));
				} else {
					listener.onComplete(reply);
				}
			}
		});
	}
}
