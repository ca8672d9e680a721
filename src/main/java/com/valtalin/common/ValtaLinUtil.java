/*
 * All the preference helpers go through prefs, so they share one private file. Missing keys read
 * as null, false or -1, and writes commit before returning. submitListeningResult builds its
 * request on the caller's thread and sends it on a new one, without reporting back. The two
 * progress dialog helpers share one static field, so only the dialog shown last can be hidden.
 */
package com.valtalin.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import com.valtalin.tingxiebao.MyBase64;
import com.valtalin.tingxiebao.R;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Helpers shared by the screens: preferences in the file named after app_name, toasts, the
 * version name, word splitting, action reports and the listening result upload.
 */
public class ValtaLinUtil {
	/**
	 * Replaced on every DisplayProgressDiglog call, so an earlier dialog that is still showing can
	 * no longer be reached from here.
	 */
	static ProgressDialog mProgressDialog;

	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(context.getResources().getString(R.string.app_name), Activity.MODE_PRIVATE);
	}

	public static String readMyPreferences(Context context, String key) {
		return prefs(context).getString(key, null);
	}

	public static boolean readMyPreferencesBool(Context context, String key) {
		return prefs(context).getBoolean(key, false);
	}

	public static long readMyPreferencesLong(Context context, String key) {
		// -1 stands for a missing key, so a stored -1 cannot be told apart from no value.
		return prefs(context).getLong(key, -1);
	}

	public static void writeMyPreferences(Context context, String key, String value) {
		// commit writes before it returns, so a read right after, through any Context, sees the
		// new value.
		prefs(context).edit().putString(key, value).commit();
	}

	public static void writeMyPreferences(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	public static void writeMyPreferences(Context context, String key, long value) {
		prefs(context).edit().putLong(key, value).commit();
	}

	public static void toastLong(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	public static String getVer(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			// A failed package lookup gives an empty string instead of an exception.
			return "";
		}
	}

	/**
	 * Splits at every character that is not a CJK ideograph, a letter, a digit, '、' or '.', the
	 * same line TingXieBaoMain.convertStr draws. Empty items are dropped.
	 */
	public static ArrayList<String> convertText2List(String text) {
		ArrayList<String> list = new ArrayList<String>();
		StringBuilder word = new StringBuilder();
		// The appended space ends the last word, so the loop needs no flush after it. For example,
		// "春天,花朵" gives [春天, 花朵], and ",," gives an empty list.
		for (char c : (text + " ").toCharArray()) {
			if ((c >= '\u4e00' && c <= '\u9fa5') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
					|| (c >= '0' && c <= '9') || c == '、' || c == '.') {
				word.append(c);
			} else if (word.length() > 0) {
				list.add(word.toString());
				word.setLength(0);
			}
		}
		return list;
	}

	public static void reportAction(Context context, String action) {
		Log.i("ValtaLinUtil", "action: " + action);
	}

	/**
	 * Sends a stored check result, as Base64 of its GBK bytes, to the server for the logged-in
	 * user.
	 */
	public static void submitListeningResult(Context context, String result) {
		String b64Result = "";
		try {
			// Base64 output may contain '+', '/' and '=', which URL encoding escapes for the
			// query. If any step throws, the request still goes out with an empty result.
			b64Result = URLEncoder.encode(MyBase64.encode(result.getBytes("gbk")), "UTF-8");
		} catch (Exception e) {
		}
		final String reqStr = "http://dictation.example/tingxiebao_submit_result.php?user_name="
				+ readMyPreferences(context, "TINGXIEBAO.USER.NAME") + "&result=" + b64Result;
		// Android refuses network calls on the main thread. The response is thrown away, and a
		// failure is only printed.
		new Thread() {
			public void run() {
				try {
					new DefaultHttpClient().execute(new HttpGet(reqStr));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	public static void showResponseReason(Context context, String result) {
		try {
			// Invalid JSON or a missing reason key is swallowed, so no toast appears.
			toastLong(context, new JSONObject(result).getString("reason"));
		} catch (Exception e) {
		}
	}

	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality of 100 has no effect. Recycling has to wait until
		// compress has read the pixels.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}

	public static void DisplayProgressDiglog(Activity activity, String str) {
		mProgressDialog = new ProgressDialog(activity);
		mProgressDialog.setMessage(str);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.show();
	}

	public static void HideProgressDialog() {
		// The null check covers a call made before any dialog was shown.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.cancel();
		}
	}
}
