/*
 * Accumulates received bytes and parses them as protocol fields. readBytes(InputStream) appends
 * stream chunks after the current data and doubles the backing array as needed. The read* methods
 * consume fields from a ByteBuffer that wraps the same array, and m_currentReadPos is copied from
 * that buffer's position after each read. setData and setDataWithLength instead adopt a caller's
 * array for parsing in place, moveDataToStart drops consumed bytes, and decryptFrom decodes in
 * place through the cipher given to the constructor. Multi-byte fields are big-endian unless the
 * method name ends in LE, and strings carry a 16-bit length prefix.
 */
package com.selnotec.main.net;

import com.norraVik.jni.CCJNI;
import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.CommonUtils;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objects.ParsedIdPair;
import com.selnotec.main.objmgr.ObjectManager;
import com.selnotec.main.objmgr.background.RecentListManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class ReadBuffer {

	/**
	 * Backing array for both appended and parsed bytes; whenever grow(), setData or
	 * setDataWithLength replaces it, m_buf is rewrapped around the new array.
	 */
	private byte[] m_data = null;

	/**
	 * Temporary copy used by moveDataToStart, enlarged there when the remaining data does not fit.
	 */
	private byte[] m_dataToNativeScratch = null;
	private int m_currentCapacity = 8192;
	/**
	 * Receive chunk for readBytes(InputStream), copied into m_data after each stream read.
	 */
	private byte[] m_chunk = null;
	private int m_chunkSize = 8192;

	private ByteBuffer m_buf = null;


	/**
	 * Doubles the array, for example from 8192 to 16384, and copies the old contents. The new
	 * ByteBuffer starts at position 0, so the read position is restored to let parsing continue
	 * where it was.
	 */
	private void grow() {
		byte[] temp = new byte[m_currentCapacity * 2];
		System.arraycopy(m_data, 0, temp, 0, m_currentCapacity);
		m_currentCapacity *= 2;
		m_data = temp;
		m_buf = ByteBuffer.wrap(m_data);

		m_buf.position(m_currentReadPos);
	}

	/**
	 * Matches m_buf.position() after every read or position change; m_currentDataLength is the
	 * offset where the next appended chunk goes.
	 */
	private int m_currentReadPos;
	private int m_currentDataLength;

	private CCJNI m_cipher;

	/**
	 * A null cipher is accepted, as ReadBufferPool and UdpNetwork pass, but decryptFrom then has
	 * nothing to call. A non-null cipher has its index reset to 0 here.
	 */
	public ReadBuffer(CCJNI cipher) {
		m_dataToNativeScratch = new byte[1024];
		m_chunk = new byte[m_chunkSize];
		m_data = new byte[m_currentCapacity];
		m_buf = ByteBuffer.wrap(m_data);
		m_currentReadPos = 0;
		m_currentDataLength = 0;

		m_cipher = cipher;
		if (m_cipher != null) {
			m_cipher.SetIndex(0);
		}
	}

	/**
	 * Adopts the caller's array without copying, so parsing sees later changes to it; capacity and
	 * data length both become data.length.
	 */
	public void setData(byte[] data) {
		m_currentCapacity = data.length;
		m_data = data;
		m_buf = ByteBuffer.wrap(m_data);
		m_buf.position(0);

		m_currentReadPos = 0;
		m_currentDataLength = data.length;
	}

	/**
	 * Like setData, but only the first length bytes count as data, as when a reused receive array
	 * holds a shorter datagram.
	 */
	public void setDataWithLength(byte[] data, int length) {
		m_currentCapacity = data.length;
		m_data = data;
		m_buf = ByteBuffer.wrap(m_data);
		m_buf.position(0);

		m_currentReadPos = 0;
		m_currentDataLength = length;
	}


	/**
	 * Decrypts in place from startIndex to the end of the data, so a data length of 100 with
	 * startIndex 13 covers 87 bytes.
	 */
	public void decryptFrom(int startIndex) {
		m_cipher.DecryptRange(m_data, startIndex, m_currentDataLength - startIndex);
	}

	public byte[] getData() {
		return m_data;
	}

	/**
	 * Discards the data and rewinds, keeping the current array and capacity.
	 */
	public void reset(boolean error) {
		m_buf.position(0);
		m_currentReadPos = 0;
		m_currentDataLength = 0;
	}
	
	/**
	 * Drops the first index bytes and shifts the rest to offset 0 through the scratch array. With
	 * a length of 100 and an index of 60, 40 bytes move and the length becomes 40. The read
	 * position ends at 40, the end of the moved data, so reading the kept bytes needs
	 * setPosition(0) first.
	 */
	public void moveDataToStart(int index) {
		AppLogger.logWarn("protocolInfo", "ReadBuffer(moveDataToStart) : "
				+ index + " , " + m_currentCapacity
				+ " , " + m_currentReadPos + " , " + m_currentDataLength + " , "
				+ m_chunk.length + " , " + m_data.length + " , " + m_dataToNativeScratch.length);
		m_currentDataLength = m_currentDataLength - index;
		if (m_dataToNativeScratch.length < m_currentDataLength) {
			m_dataToNativeScratch = new byte[m_currentDataLength];
		}

		System.arraycopy(m_data, index, m_dataToNativeScratch, 0, m_currentDataLength);

		m_buf.position(0);
		m_buf.put(m_dataToNativeScratch, 0, m_currentDataLength);
		m_currentReadPos = m_buf.position();
	}

	/**
	 * The limit is the array length, not getLength(), so any position inside the array is accepted
	 * and larger values are ignored without notice.
	 */
	public void setPosition(int pos) {
		if (pos <= m_buf.limit()) {
			m_currentReadPos = pos;
			m_buf.position(m_currentReadPos);
		}
	}

	public int getPosition() {
		return m_currentReadPos;
	}

	public int getLength() {
		return m_currentDataLength;
	}
	
	/**
	 * Appends up to one chunk and returns its size, or returns -1 at end of stream with nothing
	 * changed. Growth repeats until the free space after the data fits the chunk, and the read
	 * position does not move.
	 */
	public int readBytes(InputStream in) throws IOException {
		int size = in.read(m_chunk);
		
		if (size == -1) {
			AppLogger.logError("protocolInfo", "ReadBuffer(readBytes) : " + m_currentCapacity
					+ " , " + m_currentReadPos + " , " + m_currentDataLength + " , "
					+ m_chunk.length + " , " + m_data.length);
			return size;
		}

		while (m_currentCapacity - m_currentDataLength < size) {
			grow();
		}
		System.arraycopy(m_chunk, 0, m_data, m_currentDataLength, size);
		m_currentDataLength += size;

		return size;
	}

	/**
	 * Like every read here, this is bounded by the ByteBuffer limit, which is the array length, so
	 * it can read past getLength() and throws BufferUnderflowException only at the array end.
	 */
	public byte readByte() {
		byte result = m_buf.get();
		m_currentReadPos = m_buf.position();
		return result;
	}

	public int readUnsignedByte() {
		int result = (int) m_buf.get() & 0xff;
		m_currentReadPos = m_buf.position();
		return result;
	}

	/*
	 * returned array will never be null
	 */
	public byte[] readBytes(int size) {
		byte[] ret = new byte[size];
		m_buf.get(ret, 0, size);
		m_currentReadPos = m_buf.position();
		return ret;
	}

	/**
	 * Big-endian, the ByteBuffer default order.
	 */
	public int readInt() {
		int result = m_buf.getInt();
		m_currentReadPos = m_buf.position();
		return result;
	}

	
	public long readLong() {
		long result = m_buf.getLong();
		m_currentReadPos = m_buf.position();
		return result;
	}

	
	/**
	 * Assembles four bytes low byte first, so 01 00 00 00 gives 1; readBytes has already updated
	 * the read position.
	 */
	public int readIntLE() {
		byte[] bytes = readBytes(4);
		
		// little-endian
		int result = (((bytes[0] & 0xff) << 0) +
				((bytes[1] & 0xff) << 8) +
				((bytes[2] & 0xff) << 16) +
				((bytes[3] & 0xff) << 24));
		return result;
	}
	
	/**
	 * Unsigned 16-bit big-endian value in the range 0 to 65535, so bytes 01 02 give 258.
	 */
	public int readShort() {
		int result = ((m_buf.get() & 0xff) << 8) + ((m_buf.get() & 0xff) << 0);
		m_currentReadPos = m_buf.position();
		return result;
	}
	
	/**
	 * Low byte first, so bytes 01 02 give 513.
	 */
	public int readShortLE() {
		int result = ((m_buf.get() & 0xff) << 0) + ((m_buf.get() & 0xff) << 8);
		m_currentReadPos = m_buf.position();
		return result;
	}

	public String readGbkString() {
		return readGbkString(true);
	}

	/**
	 * Reads a 16-bit length in the chosen byte order, then that many GBK bytes. A length of 0
	 * returns an empty string after consuming only the prefix. Trailing CRLF pairs are removed
	 * repeatedly, so "hi\r\n\r\n" becomes "hi".
	 */
	public String readGbkString(boolean is_bigEndian) {
		int length = 0;
		
		if (is_bigEndian) {
			length = readShort();
		} else {
			length = readShortLE();			
		}
		
		if (length == 0) {
			return "";
		}
	
		byte[] strdata = new byte[length];
		
		m_buf.get(strdata, 0, length);
		
		String res = "";
		try {
			res = new String(strdata, "GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "string GBK error";
		}
	
		m_currentReadPos = m_buf.position();
	
		while (res.endsWith("\r\n")) {
			res = res.substring(0, res.length() - 2);
		}
	
		return res;
	}

	public String readUtf8String() {
		return readUtf8String(true);
	}

	/**
	 * Same layout as readGbkString, with UTF-8 bytes. CRLF pairs are stripped before NULs, so
	 * "ab\0\0" becomes "ab" while "ab\r\n\0" becomes "ab\r\n".
	 */
	public String readUtf8String(boolean is_bigEndian) {
		int length = 0;
		
		if (is_bigEndian) {
			length = readShort();
		} else {
			length = readShortLE();			
		}
		
		if (length == 0) {
			return "";
		}
	
		byte[] strdata = new byte[length];
		
		m_buf.get(strdata, 0, length);
		
		String res = "";
		try {
			res = new String(strdata, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "string UTF8 error";
		}
	
		m_currentReadPos = m_buf.position();
	
		while (res.endsWith("\r\n")) {
			res = res.substring(0, res.length() - 2);
		}

		while (res.endsWith("\0")) {
			res = res.substring(0, res.length() - 1);
		}
		
		return res;
	}
	
	/**
	 * The little-endian length counts 2-byte units, so a length of 3 consumes 6 bytes, which are
	 * then decoded as UTF-8. Each CRLF becomes two spaces and each NUL becomes one space.
	 */
	public String readUtf8WideString() {
		int length = readShortLE();
		
		if (length == 0) {
			return "";
		}
	
		byte[] strdata = new byte[length * 2];
		
		m_buf.get(strdata, 0, length * 2);
		
		String res = "";
		try {
			res = new String(strdata, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "string utf8 error";
		}
	
		m_currentReadPos = m_buf.position();
	
		res = res.replaceAll("\r\n", "  ");
		res = res.replaceAll("\0", " ");	
		
		return res;
	}

	/**
	 * The length counts UTF-16LE code units of 2 bytes each. The same CRLF and NUL replacement as
	 * readUtf8WideString applies.
	 */
	public String readUtf16LeString() {
		int length = readShortLE();
		
		if (length == 0) {
			return "";
		}
	
		byte[] strdata = new byte[length * 2];
		
		m_buf.get(strdata, 0, length * 2);
		
		String res = "";
		try {
			res = new String(strdata, "UTF-16LE");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "string UTF16LE error";
		}
	
		m_currentReadPos = m_buf.position();
	
		res = res.replaceAll("\r\n", "  ");
		res = res.replaceAll("\0", " ");
			
		return res;
	}

	/**
	 * Parses an unsigned count byte followed by that many records. Each record holds a type byte,
	 * a big-endian int id, the name strings when readName is set, and a big-endian int time. Each
	 * record's hash key selects or creates an item in the recent list manager, whose tag is set to
	 * the time, and items are appended in wire order.
	 */
	public HashList<String, ParsedIdPair> readRecentContacts(CoService service, boolean readName) {
		HashList<String, ParsedIdPair> parsedIds = new HashList<String, ParsedIdPair>();

		int count = readUnsignedByte();
		ObjectManager m_objMgr = service.getObjectManager();
		RecentListManager recentlyBg = m_objMgr.getRecentlyBG();

		AppLogger.logVerbose("ReadBuffer, getRecentlyData, analyze recently contacts, count=" + count);
		for (int i = 0; i < count; i++) {
			byte idType = readByte();
			int id = readInt();
			String hashKey = ChatTarget.makeHashKey(idType, id);
			// The name is consumed for every record but applied to the object only when the type
			// is not 4 and CommonUtils.containsValue does not match the id; type 0 records carry a
			// second string that becomes the account nickname.
			if (readName) {
				String name = readUtf8String();
				if (idType != 4 && !CommonUtils.containsValue(id, 0, 694038984, 5)) {
					m_objMgr.getObject(idType, id).setName(name);
	
				}
				if (idType == 0) {
					String originalName = readUtf8String();
					m_objMgr.getAccount(id).setNickname(originalName);
				}
			}
				
			int time = readInt();
			AppLogger.logInfo("  " + i + ": " + hashKey + ", time=" + time + ", timeStr=" + TimeUtil.formatSeconds(time, "yyyy-MM-dd,HH:mm:ss"));
			ParsedIdPair pair = recentlyBg.getOrCreateItem(hashKey);
			pair.setTag(time);
			parsedIds.putLast(hashKey, pair);
		}

		return parsedIds;
	}

	/**
	 * Big-endian 16-bit length followed by that many bytes; a length of 0 yields an empty array.
	 */
	public byte[] readLengthPrefixedBytes() {
		int length = readShort();
		return readBytes(length);
	}
}
