/*
 * Blocking helpers on DefaultHttpClient. get fetches a URL, and each SMS call builds the shared
 * signed fields, adds its own field and posts them as a UTF-8 form. Every call returns the
 * response body as text, or null after printing any exception, so null is the only failure signal.
 * Calls must run off the main thread.
 */
package com.valtalin.util.sms;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * HTTP calls of the SMS gateway: a GET, and the form POSTs of the fields that Send signs.
 */
public class HttpClientUtil {
	public static String get(String url) {
		try {
			HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
			// The body is returned whatever the status code, so an error page also comes back as
			// text.
			return EntityUtils.toString(response.getEntity());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String sendSMS(String url, String sign, String timestamp, String token, String phone) {
		List<NameValuePair> params = signedParams(sign, timestamp, token, phone);
		// Only this call carries the redirect address, and sendSelfSMS adds randcode in its place.
		params.add(new BasicNameValuePair("url", Config.getRedirectUri()));
		return post(url, params);
	}

	public static String sendSelfSMS(String url, String sign, String timestamp, String token, String phone, String randcode) {
		List<NameValuePair> params = signedParams(sign, timestamp, token, phone);
		params.add(new BasicNameValuePair("randcode", randcode));
		return post(url, params);
	}

	static List<NameValuePair> signedParams(String sign, String timestamp, String token, String phone) {
		// The posted form keeps this order: app_id, access_token, token, phone, timestamp, sign.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("app_id", Config.getAppID()));
		params.add(new BasicNameValuePair("access_token", Config.getAccessToken()));
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("phone", phone));
		params.add(new BasicNameValuePair("timestamp", timestamp));
		params.add(new BasicNameValuePair("sign", sign));
		return params;
	}

	static String post(String url, List<NameValuePair> params) {
		try {
			HttpPost post = new HttpPost(url);
			// UTF-8 form encoding escapes spaces, '&' and non-ASCII characters in the values.
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = new DefaultHttpClient().execute(post);
			return EntityUtils.toString(response.getEntity());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
