// Stand-in for the WeChat SDK (not to be had here): a text message.
package com.tencent.mm.sdk.openapi;

public class WXTextObject {
	public String text;
}
