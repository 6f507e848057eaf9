/*
 * Converts between hex strings and byte arrays, and between ints and 4-byte big-endian arrays;
 * bytesToInt and intToBytes are inverses.
 */
package com.selnotec.main.misc;

public class HexCodec {
	public static byte[] hexToBytes(String hex) {
		StringBuilder sb = new StringBuilder(2);
		byte[] out;
		int j = 0;
		int i = 0;

		if ((hex.length() & 0x1) != 0) {				// 字符串长度为奇数
			out = new byte[(hex.length() >> 1) + 1];	// 长度为原数组长度的1/2 + 1, 整数部分用移位运算

			sb.insert(0, hex.charAt(j++));				// 第一个字节为单个字符表示16进制
			out[i++] = (byte)Integer.parseInt(sb.toString(), 16);
			sb.delete(0, 1);
		} else {										// 字符串长度为偶数
			out = new byte[hex.length() >> 1];			// 长度为原数组长度的1/2, 用移位来计算
		}

		// Each character pair becomes one byte, so "0abc" gives 0x0a, 0xbc, and the odd-length
		// "abc" gives the same; a non-hex character makes parseInt throw NumberFormatException.
		for (; j < hex.length(); j += 2, i++) {
			sb.insert(0, hex.charAt(j));
			sb.insert(1, hex.charAt(j+1));
			out[i] = (byte)Integer.parseInt(sb.toString(), 16);
			sb.delete(0, 2);
		}

		return out;
	}

	public static String bytesToHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);

		for (byte b : bytes) {
			int nInt = b & 0x0FF;

			// Pads to two lowercase digits, so 10 becomes "0a" rather than "a".
			if (nInt < 0x10) {
				sb.append("0");
			}
			sb.append(Integer.toHexString(nInt));
		}
		return sb.toString();
	}

	public static int bytesToInt(byte[] byte4) {
		int n, nInt = 0;

		// Reads the first four bytes, most significant first; {0, 0, 1, 0} gives 256.
		for (int i = 0; i < 4; i++) {
			n = byte4[i] & 0x0FF;		// 转换为无符号
			nInt |= n << ((3 - i) * 8);
		}
		return nInt;
	}

	public static byte[] intToBytes(int nInt) {
		byte[] arr = new byte[4];

		arr[0] = (byte)((nInt >> 24) & 0x0FF);
		arr[1] = (byte)((nInt >> 16) & 0x0FF);
		arr[2] = (byte)((nInt >>  8) & 0x0FF);
		arr[3] = (byte)(nInt & 0x0FF);
		return arr;
	}
}
