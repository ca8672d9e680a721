// Stand-in for httpclientandroidlib's Base64 (not served by any registry): hands on to android.util.Base64.
package ch.boye.httpclientandroidlib.androidextra;

public class Base64 {
	public static final int DEFAULT = android.util.Base64.DEFAULT;

	public static byte[] decode(String str, int flags) {
		return android.util.Base64.decode(str, flags);
	}
}
