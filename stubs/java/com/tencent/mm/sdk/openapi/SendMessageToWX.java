// Stand-in for the WeChat SDK (not to be had here): a message for a chat (scene 0) or the timeline (scene 1).
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
	public static class Req {
		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}
