/*
 * Parses received packets into pooled frames. parseHeader reads a big-endian header and copies the
 * payload into a preallocated buffer, and recycle resets the fields and returns the frame to the
 * pool that obtain draws from. A dataLength of 0 marks a rejected packet.
 */
package com.zallarix.video.frame;

import com.zallarix.video.util.ByteUtils;
import com.zallarix.video.util.ObjectPool;

/**
 * received av frame
 * 
 */
public class ReceiveFrame extends BaseFrame {
	private final static ObjectPool.SynchronizedPool<ReceiveFrame> framePool = new ObjectPool.SynchronizedPool<>();

	/**
	 * 1280*720*3/2 = 1382400 bytes, allocated once per frame and reused through the pool.
	 */
	private static final int MAX_DATA_SIZE = 1280 * 720 * 3 / 2;

	private int realWidth = 0;
	private int realHeight = 0;
	private int reserved1 = 0;
	private int reserved2 = 0;
	private int headerLength = 18;

	private boolean keyFrame = false; // 1 byte

	private int sequenceNumber = 0; // 2byte

	private long timeStamp = 0; // 4byte

	private int frameFlag = 0;

	private byte[] data = null;

	private long extraTime = 0;

	private int dataLength = 0;

	public ReceiveFrame() {
		data = new byte[MAX_DATA_SIZE];
	}

	public void parseHeader(byte[] packet, int totalSize, boolean fromGuard) {
		int startPos = 0;
		// The fixed part is 12 bytes, plus a 4-byte flag word when fromGuard is set. Key frames
		// need 8 more bytes, which is checked once the flags are known.
		int minHeaderSize = (fromGuard ? 4 : 0) + 12;
		if (packet == null || totalSize > packet.length
				|| totalSize < minHeaderSize) {
			dataLength = 0;
			return;
		}
		if (fromGuard) {
			// Arguments are evaluated left to right, so each read gets the old startPos and then
			// the advanced one.
			frameFlag = (int) ByteUtils.readLongBigEndian(packet, startPos,
					startPos = startPos + 4);
		}

		// Length
		headerLength = ByteUtils.readIntBigEndian(packet, startPos,
				startPos += 1);

		// The flags byte is read without advancing; bit 2 marks a key frame, and the next read
		// steps past this byte first.
		keyFrame = ByteUtils.isBitSet(packet[startPos], 2);

		// Sequence Num
		sequenceNumber = ByteUtils.readIntBigEndian(packet,
				startPos += 1, startPos += 2);

		// time stamp
		timeStamp = ByteUtils.readLongBigEndian(packet, startPos,
				startPos += 4);
		extraTime = ByteUtils.readLongBigEndian(packet, startPos,
				startPos += 4);

		// A key frame too short for its 8-byte size block is rejected, but the fields parsed above
		// keep their new values.
		if (keyFrame && totalSize < startPos + 8) {
			dataLength = 0;
			return;
		}

		if (keyFrame) {
			realWidth = ByteUtils.readIntBigEndian(packet, startPos,
					startPos += 2);
			realHeight = ByteUtils.readIntBigEndian(packet, startPos,
					startPos += 2);
			reserved1 = ByteUtils.readIntBigEndian(packet, startPos,
					startPos += 2);
			reserved2 = ByteUtils.readIntBigEndian(packet, startPos,
					startPos += 2);
		}

		// data
		dataLength = totalSize - startPos;
		// Without guard, the payload starts at offset 20 for key frames and 12 for other frames;
		// guard adds 4. A 1000-byte unguarded key frame gives 980.
		if (dataLength > data.length) {
			dataLength = 0;
			return;
		}
		System.arraycopy(packet, startPos, data, 0, dataLength);
	}

	public boolean isKeyFrame() {
		return keyFrame;
	}

	public int getDataLength() {
		return dataLength;
	}

	public byte[] getData() {
		return data;
	}

	public int getRealWidth() {
		return realWidth;
	}

	public int getRealHeight() {
		return realHeight;
	}

	public void setRealSize(int realWidth, int realHeight) {
		this.realWidth = realWidth;
		this.realHeight = realHeight;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	@Override
	public String toString() {
		return "ReceiveFrame: getSequenceNumber:" + getSequenceNumber()
				+ " getTimeStamp:" + getTimeStamp() + " getRealWidth:"
				+ getRealWidth() + " getRealHeight:" + getRealHeight();
	}

	public static ReceiveFrame obtain() {
		ReceiveFrame frame = framePool.acquire();
		return frame == null ? new ReceiveFrame() : frame;
	}

	@Override
	public void recycle() {
		realWidth = 0;
		realHeight = 0;
		reserved1 = 0;
		reserved2 = 0;
		headerLength = 18;

		keyFrame = false;

		sequenceNumber = 0;

		timeStamp = 0;
		frameFlag = 0;
		extraTime = 0;
		dataLength = 0;

		super.recycle();
		framePool.release(this);
	}
}
