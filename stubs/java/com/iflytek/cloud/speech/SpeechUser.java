// Stand-in for the iFlytek speech SDK (a cloud service, not to be had here): the login always succeeds.
package com.iflytek.cloud.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class SpeechUser {
	private static final SpeechUser sUser = new SpeechUser();

	public static SpeechUser getUser() {
		return sUser;
	}

	/**
	 * The user name and password are ignored; the iFlytek SDK checks them with its server.
	 */
	public void login(Context context, String user, String pwd, String param, final SpeechListener listener) {
		Log.i("SpeechUser", "login " + param);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onCompleted(null);
			}
		});
	}
}
