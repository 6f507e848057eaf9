/*
 * Serializes protocol fields into a growable array through a ByteBuffer, with m_current_length
 * marking the written end. A message normally starts with writeHeader, which leaves a length
 * placeholder that finish then patches at offset 0. encrypt can then encrypt the message in place
 * with a cipher shared by all instances. reset rewinds for reuse and keeps the array. Shorts and
 * ints are big-endian, and strings carry a 16-bit byte-count prefix.
 */
package com.selnotec.main.net;

import com.norraVik.jni.CCJNI;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class WriteBuffer {
	private byte[] m_data = null;

	private byte[] m_scratch = null;
	private int m_current_capacity = 512;

	private ByteBuffer m_buf = null;

	private int m_current_length;

	private int m_cmd = 0;

	public int getCmd() {
		return m_cmd;
	}

	private boolean m_encrypted = false;

	/**
	 * Set by writeHeader so that finish patches the length once per header.
	 */
	private boolean m_finished;

	/**
	 * Created lazily by the first WriteBuffer construction and shared by every instance; getCipher
	 * takes no lock.
	 */
	private static CCJNI m_cipher = null;
	public static CCJNI getCipher() {
		if (m_cipher == null){
			m_cipher = new CCJNI();

		}
		
		return m_cipher;
	}
	public WriteBuffer() {
		getCipher();
		
		m_current_capacity = 512;

		m_data = new byte[m_current_capacity];
		m_scratch = new byte[2];
		m_buf = ByteBuffer.wrap(m_data);
		m_current_length = 0;
		m_finished = false;
	}

	/**
	 * Doubles until the free space fits, so with capacity 512, length 510 and 4 bytes required it
	 * grows once, to 1024. The new ByteBuffer is positioned at the written end so writing
	 * continues there.
	 */
	private void ensureCapacity(int required) {
		while (m_current_capacity - m_current_length < required) {
			byte[] temp = new byte[m_current_capacity * 2];
			System.arraycopy(m_data, 0, temp, 0, m_current_capacity);
			m_current_capacity *= 2;
			m_data = temp;
			m_buf = ByteBuffer.wrap(m_data);
			m_buf.position(m_current_length);
		}
	}

	public void reset() { // behavior like throwing away everything in the
							// buffer
		m_buf = ByteBuffer.wrap(m_data);
		m_buf.position(0);
		m_current_length = 0;
		m_finished = false;
	}

	/**
	 * Writes 13 bytes: a zero length placeholder, the 16-bit command, a reserved int forced to 0
	 * for commands 0x200 and 0x199, a second int and a zero byte.
	 */
	public void writeHeader(int cmd, int reserved, int reserved2) {
		m_cmd = cmd;
		writeShort(0); // packet length, updated in finish()
		writeShort(cmd);

		if (cmd == 0x200 || cmd == 0x199) {
			writeInt(0);
		}
		else {
			writeInt(reserved);
		}
		writeInt(reserved2);
		writeByte((byte) 0);

		m_finished = true;
		m_encrypted = false;
	}

	/**
	 * Writes the total length, header included, at offset 0, so a 13-byte header plus 7 payload
	 * bytes gives 20, stored as 00 14. The length is set to 0 only so that writeShort writes at
	 * the start, then it is restored. Without a header, only the position is restored.
	 */
	public void finish() {
		if (m_finished == true) {
			int tmp = m_current_length;
			m_current_length = 0;
			m_buf.position(0);
			writeShort(tmp);
			m_current_length = tmp;

			m_finished = false;
		}

		m_buf.position(m_current_length);
	}

	/**
	 * Encrypts the written bytes in place at most once per header; writeHeader clears the flag
	 * again.
	 */
	public void encrypt() {
		if (m_cipher != null && m_encrypted == false) {
			m_cipher.EncryptRange(m_data, 0, m_current_length);
			m_encrypted = true;
		}
	}

	public int getLength() {
		return m_current_length;
	}

	public byte[] getData() {
		return m_data;
	}

	public void writeByte(byte value) {
		ensureCapacity(1);
		m_buf.put(value);

		m_current_length = m_buf.position();
	}

	public void writeBytes(byte[] bytes) {
		ensureCapacity(bytes.length);
		m_buf.put(bytes);

		m_current_length = m_buf.position();
	}

	public void writeInt(int value) {
		ensureCapacity(4);
		m_buf.putInt(value);

		m_current_length = m_buf.position();
	}

	/**
	 * Keeps only the low 16 bits, high byte first, so 258 becomes 01 02.
	 */
	public void writeShort(int value) {
		ensureCapacity(2);

		m_scratch[0] = (byte) ((value >> 8) & 0xff);
		m_scratch[1] = (byte) ((value >> 0) & 0xff);

		m_buf.put(m_scratch);

		m_current_length = m_buf.position();
	}

	/**
	 * A null string is written as a zero length. The prefix counts encoded bytes, not characters,
	 * and keeps only their low 16 bits.
	 */
	public void writeGbkString(String str) {
		if (str == null) {
			writeShort(0);
			return;
		}

		byte[] retval = null;

		try {
			retval = str.getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		ensureCapacity(retval.length + 2);

		m_scratch[0] = (byte) ((retval.length >> 8) & 0xff);
		m_scratch[1] = (byte) ((retval.length >> 0) & 0xff);

		m_buf.put(m_scratch);
		if (retval.length != 0) {
			m_buf.put(retval);
		}

		m_current_length = m_buf.position();
	}

	/**
	 * Same layout as writeGbkString with UTF-8 bytes, which is what ReadBuffer.readUtf8String
	 * reads.
	 */
	public void writeUtf8String(String str) {
		if (str == null) {
			writeShort(0);
			return;
		}

		byte[] retval = null;

		try {
			retval = str.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		ensureCapacity(retval.length + 2);

		m_scratch[0] = (byte) ((retval.length >> 8) & 0xff);
		m_scratch[1] = (byte) ((retval.length >> 0) & 0xff);

		m_buf.put(m_scratch);
		if (retval.length != 0) {
			m_buf.put(retval);
		}

		m_current_length = m_buf.position();
	}

	/**
	 * Returns the whole backing array, which can extend past getLength(); UdpNetwork copies only
	 * getLength() bytes from it.
	 */
	public byte[] getBytes() {
		return m_data;
	}

}
