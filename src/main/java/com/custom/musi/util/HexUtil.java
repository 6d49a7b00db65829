/*
 * Converts bytes to uppercase hex text and packs strings into fixed-length GBK byte fields and
 * back again.
 */
package com.custom.musi.util;

import android.text.TextUtils;

import java.nio.charset.Charset;
import java.util.Locale;

public class HexUtil {

	private static final char[] M_CHARS = "0123456789ABCDEF".toCharArray();

	/**
	 * Each byte becomes two digits joined by spaces and the trailing space is trimmed, e.g. {0x0A,
	 * (byte) 0xFF} gives "0A FF"; an empty array gives "".
	 */
	public static String toHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte aByte : bytes) {
			// Masking with 0xFF before the shift keeps a negative byte from sign-extending to a
			// negative index, e.g. (byte) 0xFF gives 0xF, not -1.
			sb.append(M_CHARS[(aByte & 0xFF) >> 4]);
			sb.append(M_CHARS[aByte & 0x0F]);
			sb.append(" ");
		}
		return sb.toString().trim().toUpperCase(Locale.US);
	}

	public static String toHexString(byte b) {
		StringBuilder sb = new StringBuilder();
		sb.append(M_CHARS[(b & 0xFF) >> 4]);
		sb.append(M_CHARS[b & 0x0F]);
		return sb.toString().trim().toUpperCase(Locale.US);
	}

	/**
	 * E.g. (byte) 0xA5 gives "0xA5"; unlike toHexString there is no trim or case change.
	 */
	public static String toHex16(byte b) {
		StringBuilder sb = new StringBuilder();

		sb.append("0x");
		sb.append(M_CHARS[(b & 0xFF) >> 4]);
		sb.append(M_CHARS[b & 0x0F]);
		return sb.toString();
	}
	
	/**
	 * GBK-encodes the string into an array of exactly srcLength bytes,
	 * zero-padded or truncated.
	 */
	public static byte[] getBytes(String str, int srcLength) {
		byte[] bytes;
		if (TextUtils.isEmpty(str)) {
			// Null or empty input yields a single zero byte, so the whole result is zeros.
			bytes = new byte[1];
		} else {
			bytes = str.getBytes(Charset.forName("GBK"));
		}
		byte[] rtnBytes = new byte[srcLength];
		System.arraycopy(bytes, 0, rtnBytes, 0, Math.min(bytes.length, rtnBytes.length));
		return rtnBytes;
	}

	/**
	 * 解析出字符串
	 */
	public static String getString(byte[] bytes) {
		// trim drops the zero padding added by getBytes, so a string that fitted and has no edge
		// whitespace comes back unchanged.
		String rtnString = new String(bytes, Charset.forName("GBK")).trim();
		return rtnString;
	}

	public static void main(String[] args) {
		byte[] bytes = getBytes("我是谁", 50);
		System.out.println(getString(bytes));
	}
}
