// Stand-in for the QQ SDK (not to be had here): shareToQQ logs what would be shared and completes.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class Tencent {
	public static final String TAG = "Tencent";
	private final String mAppId;

	private Tencent(String appId) {
		mAppId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		Log.i(TAG, "shareToQQ app=" + mAppId + " title=" + params.getString("title") + " summary="
				+ params.getString("summary") + " imageUrl=" + params.getString("imageUrl") + " targetUrl="
				+ params.getString("targetUrl"));
		// Completes at once on the caller's thread, unlike the QQ SDK, which opens QQ and answers
		// later.
		listener.onComplete(params);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
