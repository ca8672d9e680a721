/*
 * NO_WRAP keeps the output on one line, with no line breaks inside a request parameter.
 */
package com.valtalin.tingxiebao;

import android.util.Base64;

/**
 * Base64 text of raw bytes, as the server expects it in request parameters.
 */
public class MyBase64 {
	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
