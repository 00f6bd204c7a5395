/*
 * Encodes bytes as standard Base64 with '=' padding, adding a space after every 15 full groups of
 * four characters.
 */
package com.talvemex.fqgamesdk.utils;

/**
 * base64 编码类
 */
public class Base64Encoder {

	private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
			.toCharArray();

	/**
	 * 将源数据信息进行base64编码，每 15 组输出后插入一个空格
	 */
	public static String encode(byte[] s) {
		int offset = 0;
		int len = s.length;
		StringBuffer sb = new StringBuffer(s.length * 3 / 2);
		int d = 0;
		int index = 0;
		int b0, b1, b2;
		// Start of the final complete 3-byte group; for 5 bytes last is 2, so the loop runs once
		// at i=0 and leaves i=3 for the tail. Empty input gives last=-3, no loop runs and neither
		// tail case matches, so "" results.
		int last = offset + len - 3;
		int i = offset;
		for (; i <= last; i += 3) {
			b0 = s[i] & 0xff;
			b1 = s[i + 1] & 0xff;
			b2 = s[i + 2] & 0xff;
			// Packs three bytes into 24 bits, read out as four 6-bit indices; "Man" gives 0x4D616E
			// and encodes to "TWFu".
			d = b0 << 16 | b1 << 8 | b2;
			sb.append(ALPHABET[(d >> 18) & 0x3f]);
			sb.append(ALPHABET[(d >> 12) & 0x3f]);
			sb.append(ALPHABET[(d >> 6) & 0x3f]);
			sb.append(ALPHABET[d & 0x3f]);
			// index is compared before the increment, so the space follows the 15th, 30th, and so
			// on, group.
			if (index++ >= 14) {
				index = 0;
				sb.append(" ");
			}
		}
		// Two leftover bytes make three characters plus one '='; one leftover byte (the else
		// branch) makes two characters plus "==".
		if (i == offset + len - 2) {
			b0 = s[i] & 0xff;
			b1 = s[i + 1] & 0xff;
			d = b0 << 16 | b1 << 8;
			sb.append(ALPHABET[(d >> 18) & 0x3f]);
			sb.append(ALPHABET[(d >> 12) & 0x3f]);
			sb.append(ALPHABET[(d >> 6) & 0x3f]);
			sb.append("=");
		} else if (i == offset + len - 1) {
			b0 = s[i] & 0xff;
			d = b0 << 16;
			sb.append(ALPHABET[(d >> 18) & 0x3f]);
			sb.append(ALPHABET[(d >> 12) & 0x3f]);
			sb.append("==");
		}
		return sb.toString();
	}

}
