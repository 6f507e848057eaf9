/*
 * Builds the frames sent to the server and parses the header of received ones. The header is three
 * 4-byte ints (session id, body length, flags) at indices 0, 4 and 8, followed by bytes 12 and 13.
 * Each static builder creates a header with the right body length and writes a command byte at
 * index 14, then one or two ints after it. It returns a copy trimmed to the final offset. The
 * public offset field is the cursor that the constructors leave at 13 and the builders advance.
 */
package com.zallarix.video.tcp;

import com.zallarix.video.util.ByteUtils;

public class Packet {
	private int sessionId = 0;
	private int bodyLength = 5;
	private int flags = 0;

	private byte startFlag = 0;
	private byte command = 0;
	private int reserved = 1;

	public int offset = 0;
	public byte[] buffer = null;

	/**
	 * Each writeInt call passes the old offset as start and the advanced one as end, because Java
	 * evaluates arguments left to right. Both single-byte writes land on index 12, since the
	 * post-increment yields 12 before moving offset to 13.
	 */
	public Packet(int bodyLength) {
		buffer = new byte[1024];
		this.bodyLength = bodyLength;
		writeInt(sessionId, buffer, offset, offset += 4);
		writeInt(this.bodyLength, buffer, offset, offset += 4);
		writeInt(flags, buffer, offset, offset += 4);
		buffer[offset] = startFlag;
		buffer[offset++] = command;
	}

	/**
	 * Reads from the given array at fixed positions, which needs at least 14 bytes. Only the
	 * header fields and offset are set; the buffer field is not filled.
	 */
	public Packet(byte[] buffer) {
		sessionId = readInt(buffer, offset, offset += 4);
		bodyLength = readInt(buffer, offset, offset += 4);
		flags = readInt(buffer, offset, offset += 4);
		startFlag = buffer[offset];
		command = buffer[++offset];
	}

	public int getBodyLength() {
		return bodyLength;
	}

	/**
	 * Turns the start/end pair into a length of e - s, which is 4 for every call here.
	 */
	private static void writeInt(int value, byte[] buffer, int s, int e) {
		ByteUtils.writeIntLittleEndian(value, buffer, s, e - s);
	}

	private static int readInt(byte[] buffer, int s, int e) {
		return ByteUtils.readIntLittleEndian(buffer, s, e - s);
	}

	/**
	 * The body is 5 bytes: command 0 at index 14 and userId at 15..18, giving 19 bytes. Writing
	 * index 13 and then pre-incrementing skips index 14, which keeps the zero of the new array.
	 */
	public static byte[] buildLoginPacket(int userId) {
		Packet request = new Packet(5);
		request.buffer[request.offset++] = 0;
		writeInt(userId, request.buffer, ++request.offset,
				request.offset += 4);

		byte[] ret = new byte[request.offset];
		System.arraycopy(request.buffer, 0, ret, 0, request.offset);

		return ret;
	}

	/**
	 * The 9-byte body holds command 4 at index 14, userId at 15..18 and videoId at 19..22. Offset
	 * goes 13, 14, 19, 23, so 23 bytes are returned.
	 */
	public static byte[] buildPlayPacket(int userId, int videoId) {
		Packet request = new Packet(9);
		request.buffer[++request.offset] = 4;
		writeInt(userId, request.buffer, ++request.offset,
				request.offset += 4);
		writeInt(videoId, request.buffer, request.offset, request.offset += 4);

		byte[] ret = new byte[request.offset];
		System.arraycopy(request.buffer, 0, ret, 0, request.offset);

		return ret;
	}

	/**
	 * Same 23-byte layout as buildPlayPacket, with command 5.
	 */
	public static byte[] buildStopPacket(int userId, int videoId) {
		Packet request = new Packet(9);
		request.buffer[++request.offset] = 5;
		writeInt(userId, request.buffer, ++request.offset,
				request.offset += 4);
		writeInt(videoId, request.buffer, request.offset, request.offset += 4);

		byte[] ret = new byte[request.offset];
		System.arraycopy(request.buffer, 0, ret, 0, request.offset);

		return ret;
	}

	/**
	 * Same 19-byte layout as the login packet, with command 1 written directly at index 14.
	 */
	public static byte[] buildLogoutPacket(int userId) {
		Packet request = new Packet(5);
		request.buffer[++request.offset] = 1;
		writeInt(userId, request.buffer, ++request.offset,
				request.offset += 4);

		byte[] ret = new byte[request.offset];
		System.arraycopy(request.buffer, 0, ret, 0, request.offset);

		return ret;
	}

	/**
	 * Command 2, 19 bytes; TcpSocketBase treats a received command byte of 2 as an
	 * acknowledgement.
	 */
	public static byte[] buildHeartbeatPacket(int userId) {
		Packet request = new Packet(5);
		request.buffer[++request.offset] = 2;
		writeInt(userId, request.buffer, ++request.offset,
				request.offset += 4);

		byte[] ret = new byte[request.offset];
		System.arraycopy(request.buffer, 0, ret, 0, request.offset);

		return ret;
	}
}
