/*
 * Returns the lowercase hex MD5 of the text's UTF-8 bytes, or the decimal String.hashCode() of the
 * text if the digest fails.
 */
package com.obvanex.appcloud.util;

import java.security.MessageDigest;

/**
 * MD5摘要(十六进制小写), 用作缓存文件名与代理token
 */
public final class HashUtil {

	private HashUtil() {
	}

	public static String hash(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// OR-ing with 0x100 keeps a leading zero: byte 0x0a becomes "10a", then "0a"; byte
				// -1 becomes "1ff", then "ff".
				sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
			}
			return sb.toString();
		} catch (Exception e) {
			return String.valueOf(text.hashCode());
		}
	}
}
