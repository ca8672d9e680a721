// Stand-in for the WeChat SDK (not to be had here): WeChat counts as installed when the package
// manager knows com.tencent.mm; sendReq logs the message it would hand to WeChat.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

public class WXAPIFactory {
	public static final String TAG = "WXAPI";

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			String mAppId;

			public boolean registerApp(String appId) {
				mAppId = appId;
				return isWXAppInstalled();
			}

			public boolean isWXAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
					return true;
				} catch (Exception e) {
					return false;
				}
			}

			// Only logs, unlike the WeChat SDK, which would open WeChat with the request.
			public boolean sendReq(SendMessageToWX.Req req) {
				if (mAppId == null || !isWXAppInstalled()) {
					return false;
				}
				Object media = req.message.mediaObject;
				String content = media instanceof WXTextObject ? "text=" + ((WXTextObject) media).text
						: "image=" + ((WXImageObject) media).imageUrl + " thumb=" + req.message.thumbData.length;
				Log.i(TAG, "sendReq scene=" + req.scene + " " + req.transaction + " " + content);
				return true;
			}
		};
	}
}
