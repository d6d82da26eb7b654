/*
 * Static helpers that turn an int into four bytes and back, and a string into UTF-8 bytes and
 * back.
 */
package com.quaberio.util;

import java.nio.charset.Charset;

/**
 * 字节转换: 整数按大端序 (与 DataInputStream.readInt 一致), 字符串按 UTF-8
 */
public class ByteUtils {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	/**
	 * Example: 258 is 0x00000102, so the array is {0, 0, 1, 2}.
	 */
	public static byte[] int2Bytes(int value) {
		byte[] b = new byte[4];
		b[0] = (byte) (value >>> 24);
		b[1] = (byte) (value >>> 16);
		b[2] = (byte) (value >>> 8);
		b[3] = (byte) value;
		return b;
	}

	public static int bytes2Int(byte[] b) {
		// Masking each byte with 0xff stops sign extension; the array must hold at least four
		// bytes, and only the first four are read.
		return ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16)
				| ((b[2] & 0xff) << 8) | (b[3] & 0xff);
	}

	public static byte[] utf2Bytes(String str) {
		return str.getBytes(UTF8);
	}

	public static String bytes2UTFString(byte[] b) {
		return new String(b, UTF8);
	}
}
