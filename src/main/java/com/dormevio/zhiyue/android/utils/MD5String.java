package com.dormevio.zhiyue.android.utils;

import java.security.MessageDigest;

public class MD5String {

	private static final String TAG = "MD5String";

	/** lower-case hex MD5 of the UTF-8 text, null on failure */
	public static String getMD5(String text) {
		if (text == null) {
			return null;
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// The checked exception of getBytes and a missing MD5 both end in the catch and give
			// null.
			byte[] bytes = digest.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(bytes.length * 2);
			for (byte b : bytes) {
				// Two hex digits per byte, high half first: 0x0f gives "0f", so 16 bytes give 32
				// characters. The & 0xf drops the sign bits of negative bytes.
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (Exception e) {
			Log.d(TAG, "md5 failed " + e.getMessage());
			return null;
		}
	}
}
