// Stand-in for the WeChat SDK (not to be had here): a picture message given by its URL.
package com.tencent.mm.sdk.openapi;

public class WXImageObject {
	/**
	 * Only the URL form; the WeChat SDK's class can also hold image data or a file path.
	 */
	public String imageUrl;
}
