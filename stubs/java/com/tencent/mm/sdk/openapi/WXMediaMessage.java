// Stand-in for the WeChat SDK (not to be had here): the content of a message.
package com.tencent.mm.sdk.openapi;

/**
 * Lacks the title field of the WeChat SDK's WXMediaMessage.
 */
public class WXMediaMessage {
	public Object mediaObject;
	public String description;
	public byte[] thumbData;
}
