/*
 * Packs a code segment as marker 0x1B, a length prefix and the GBK bytes of the text.
 */
package com.selnotec.main.chatMsg.packer;

import com.selnotec.main.misc.SimpleBuffer;

import java.io.UnsupportedEncodingException;

class CodeSegPacker{

	public static void packCode(String segment, SimpleBuffer out) {
		byte[] segmentBytes;

		try {
			segmentBytes = segment.getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return;
		}

		int segmentLength = segmentBytes.length;

		out.writeByte((byte) 0x1B);

		// Over 255 bytes uses 0x41 plus a two-byte big-endian length, so 300 bytes gives 0x41 0x01
		// 0x2C; otherwise 0x42 plus one length byte.
		if (segmentBytes.length > 255) {
			out.writeByte((byte) 0x41);
			out.writeByte((byte)((segmentLength >> 8) & 0xFF));
			out.writeByte((byte)(segmentLength & 0xFF));
		} else {
			out.writeByte((byte) 0x42);
			out.writeByte((byte) segmentLength);
		}

		out.writeBytes(segmentBytes);
	}

}
