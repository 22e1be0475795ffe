// Stand-in for the Umeng social kit's Base64 helper: hands on to android.util.Base64 (no line breaks).
package com.umeng.socialize.net.utils;

public class Base64 {
	public static String encodeBase64String(byte[] bytes) {
		return android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP);
	}
}
