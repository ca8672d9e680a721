// Stand-in for the WeChat SDK (not to be had here): the API of the WeChat app.
package com.tencent.mm.sdk.openapi;

/**
 * Declares three calls; the WeChat SDK's IWXAPI also has handleIntent and openWXApp.
 */
public interface IWXAPI {
	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean sendReq(SendMessageToWX.Req req);
}
