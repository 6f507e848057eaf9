/*
 * Keeps one TCP connection to the server and turns incoming bytes into callbacks. connectSocket
 * opens the socket with a 5-second timeout and starts a receiver thread that runs run(). That
 * thread splits each chunk it reads into frames by the header's body length and dispatches each
 * frame on its command byte to a decoder. The decoders hand the parsed fields to abstract
 * callbacks for a subclass to implement. sendPacket writes built frames and calls onConnectionLost
 * when the socket is down or a write fails. The connected flag, set on connect and cleared by
 * closeSocket, ends the receiver loop.
 */
package com.zallarix.video.tcp;

import com.zallarix.video.util.ByteUtils;
import com.zallarix.video.util.Log2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public abstract class TcpSocketBase implements Runnable {
	public static final String TAG = "VideoTCPSocket";
	/**
	 * Three 4-byte ints plus two bytes, matching the header Packet writes and reads.
	 */
	protected static final int HEAD_LEN = 14;
	protected static final int RETRY_COUNT = 10;

	protected static final int STATE_NONE = 0;
	protected static final int STATE_CONNECTED = 1;
	protected static final int STATE_LOGGING = 2;
	protected static final int STATE_LOGGED = 3;
	protected static final int STATE_REQUEST = 4;
	protected static final int STATE_PLAYING = 5;

	private static final int LOGIN_REPLY = 240;
	private static final int OTHER_LOGIN = 241;
	private static final int OTHER_LOGOUT = 242;
	private static final int ACTIVITY_REPLY = 243;
	private static final int PLAY_REPLY = 244;

	protected String host;
	protected int port;
	protected Socket socket;
	private InputStream inputStream;
	private OutputStream outputStream;

	protected boolean connected = false;
	protected Thread receiverThread;

	public void configure(String address, int port) {
		this.host = address;
		this.port = port;
		Log2.info(TAG, "[configure] address:" + address + " port:" + port);
	}

	/**
	 * Streams are taken and the receiver thread started only after connect succeeds. Errors are
	 * logged and swallowed, so the returned isSocketConnected value is the only sign of failure.
	 */
	protected boolean connectSocket() {
		try {
			socket = new Socket();
			InetSocketAddress address = new InetSocketAddress(host, port);
			socket.connect(address, 5000);
			Log2.info(TAG, "connect address:" + host + " port:" + port);
			if (socket.isConnected()) {
				Log2.info(TAG, "connect to server success");
				connected = true;
				outputStream = socket.getOutputStream();
				inputStream = socket.getInputStream();
				receiverThread = new Thread(this);
				receiverThread.start();
			}
		} catch (UnknownHostException e) {
			Log2.info(TAG, e);
		} catch (IOException e) {
			Log2.info(TAG, e);
		}
		return isSocketConnected();
	}

	/**
	 * Clearing connected first makes the receiver loop stop at its next check. Closing the streams
	 * also ends a read blocked in run with an IOException, which run catches. Each resource is
	 * null-checked, so with nothing open this only clears the flag.
	 */
	protected void closeSocket() {
		connected = false;
		if (outputStream != null) {
			try {
				outputStream.close();
			} catch (IOException e) {
				Log2.info(TAG, e);
			}
			outputStream = null;
		}
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e) {
				Log2.info(TAG, e);
			}
			inputStream = null;
		}
		if (socket != null) {
			if (socket.isInputShutdown()) {
				try {
					socket.shutdownInput();
				} catch (IOException e) {
					Log2.info(TAG, e);
				}
			}
			if (socket.isOutputShutdown()) {
				try {
					socket.shutdownOutput();
				} catch (IOException e) {
					Log2.info(TAG, e);
				}
			}
			if (socket.isConnected()) {
				try {
					socket.close();
				} catch (IOException e) {
					Log2.info(TAG, e);
				}
			}
			socket = null;
		}
	}

	public boolean isSocketConnected() {
		return (socket == null || socket.isClosed() || !socket.isConnected()) ? false
				: true;
	}

	@Override
	public void run() {
		try {
			byte[] buffer = new byte[1024];
			// Each read is parsed on its own and no bytes are kept between reads, so a frame is
			// handled only when a single read returns all of it.
			while (connected) {
				int len = inputStream.read(buffer);
				if (len > -1) {
					handlePacket(buffer, len, HEAD_LEN);
				} else {
					// end of stream, the server closed the connection
					break;
				}
			}
		} catch (IOException e) {
			Log2.warn(TAG, "InputStream is close!");
		}
		Log2.warn(TAG, "Receiver is over!");
	}

	/**
	 * Rejects a chunk shorter than the header, or one whose body length is negative or larger than
	 * the bytes after the header. Example: len 57 with body length 10 makes a 24-byte frame. The
	 * remaining 33 bytes, being at least 14, go to the recursive call, while a remainder under 14
	 * is dropped.
	 */
	private void handlePacket(byte[] buffer, int len, int headLen) {
		Packet response = new Packet(buffer);
		int bodyLength = response.getBodyLength();
		if (len < headLen || bodyLength < 0 || bodyLength > len - headLen) {
			Log2.warn(TAG, "Invalid packet length:" + bodyLength + " received:" + len);
			return;
		}
		int headBodyLen = headLen + bodyLength;
		byte[] tmpBuffer = new byte[headBodyLen];
		System.arraycopy(buffer, 0, tmpBuffer, 0, headBodyLen);

		// Offset is 13 after parsing, so the command is the first body byte at index 14. Masking
		// with 0xFF lets the 240 to 244 codes compare as unsigned values. An empty body yields -1
		// and falls to the default branch.
		int cmd = bodyLength > 0 ? tmpBuffer[response.offset + 1] & 0xFF : -1;
		switch (cmd) {
		case ACTIVITY_REPLY:
			handleActivityAck(tmpBuffer, headLen);
			break;
		case LOGIN_REPLY:
			handleLoginReply(tmpBuffer, headLen);
			break;
		case PLAY_REPLY:
			handlePlayReply(tmpBuffer, headLen);
			break;
		case OTHER_LOGIN:
			handleOtherLogin(tmpBuffer, headLen);
			break;
		case OTHER_LOGOUT:
			handleOtherLogout(tmpBuffer, headLen);
			break;
		default:
			// Ack reply
			if (cmd == 2)
				handleAck(tmpBuffer, headLen);
			else
				Log2.info(TAG, "未处理的命令:" + cmd);
			break;
		}
		if (headBodyLen < len) {
			int nextLen = len - headBodyLen;
			if (nextLen >= HEAD_LEN) {
				byte[] nextBuffer = new byte[nextLen];
				System.arraycopy(buffer, headBodyLen, nextBuffer, 0, nextLen);
				handlePacket(nextBuffer, nextLen, headLen);
			}
		}
	}

	/**
	 * Reads the byte at index 14 (the same one used as the command), then success at 15, userId at
	 * 16..19 and sessionId at 20..23. This needs a body of at least 10 bytes. The userId also goes
	 * to onOtherLogin.
	 */
	private void handleLoginReply(byte[] buffer, int start) {
		@SuppressWarnings("unused")
		byte state = buffer[start++];
		boolean success = buffer[start++] == 1;
		int userId = ByteUtils.readIntLittleEndian(buffer, start, 4);
		start += 4;
		int sessionId = ByteUtils.readIntLittleEndian(buffer, start, 4);
		onLogin(success, userId, sessionId);
		onOtherLogin(userId);
	}

	private void handleOtherLogin(byte[] buffer, int start) {
		@SuppressWarnings("unused")
		byte state = buffer[start++];
		int userId = ByteUtils.readIntLittleEndian(buffer, start, 4);
		onOtherLogin(userId);
	}

	private void handleOtherLogout(byte[] buffer, int start) {
		@SuppressWarnings("unused")
		byte state = buffer[start++];
		int userId = ByteUtils.readIntLittleEndian(buffer, start, 4);
		onOtherLogout(userId);
	}

	private void handleActivityAck(byte[] buffer, int start) {
		onActivityAck();
	}

	private void handleAck(byte[] buffer, int start) {
		onActivityAck();
	}

	/**
	 * Same 10-byte body shape as the login reply; the int at 16..19 becomes onPlay's fileId
	 * argument.
	 */
	private void handlePlayReply(byte[] buffer, int start) {
		@SuppressWarnings("unused")
		byte state = buffer[start++];
		boolean success = buffer[start++] == 1;
		int sessionId = ByteUtils.readIntLittleEndian(buffer, start, 4);
		start += 4;
		int isUserFile = ByteUtils.readIntLittleEndian(buffer, start, 4);
		onPlay(success, sessionId, isUserFile);
	}

	protected int send(byte[] packet) {
		return sendPacket(packet, true);
	}

	/**
	 * Returns 1 after write and flush, -1 when no socket is connected and -2 when the write
	 * throws. Both failures call onConnectionLost on the calling thread.
	 */
	protected int sendPacket(byte[] packet, boolean connect) {
		try {
			if (!isSocketConnected() || outputStream == null) {
				onConnectionLost();
				Log2.error(TAG, "Socket is close, Send packet faild!");
				return -1;
			}
			outputStream.write(packet);
			outputStream.flush();
		} catch (IOException e) {
			Log2.warn(TAG, "send packet faild! Socket is close!");
			onConnectionLost();
			return -2;
		}
		return 1;
	}

	/**
	 * The reply callbacks run on the receiver thread.
	 */
	protected abstract void onLogin(boolean success, int userId, int sessionId);

	protected abstract void onPlay(boolean success, int fileId, int isUserFile);

	protected abstract void onOtherLogin(int userId);

	protected abstract void onOtherLogout(int userId);

	protected abstract void onActivityAck();

	protected abstract void onConnectionLost();
}
