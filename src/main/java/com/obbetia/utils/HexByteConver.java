package com.obbetia.utils;

/**
 * Byte arrays as hex text for logs.
 */
public class HexByteConver {

	/**
	 * The first len bytes as upper-case hex pairs separated by spaces, e.g. "AE 00 00".
	 */
	public static String byte2HexStr(byte[] b, int len) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < len; i++) {
			if (i > 0) {
				sb.append(' ');
			}
			sb.append(String.format("%02X", b[i] & 0xFF));
		}
		return sb.toString();
	}
}
