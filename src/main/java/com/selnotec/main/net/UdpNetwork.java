/*
 * Sends a statistics packet by UDP to the configured address and stops resending when a reply
 * comes back. sendStatistics serializes the fields into a WriteBuffer, and sendPackets resends a
 * copy from a background thread until a reply arrives or ten rounds pass. startReceive waits on
 * the same socket for a reply, and onProcessPacket parses it, clears the sending flag and closes
 * the socket. The socket is opened lazily and guarded by this object's monitor. setParams and
 * setChatTime must precede sendStatistics.
 */
package com.selnotec.main.net;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.util.Log;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.misc.UploadLogHelper;
import com.selnotec.main.environment.CcSettingPrefs;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Arrays;

public class UdpNetwork {

	private DatagramSocket socket; // 发送UDP消息，不用连接远程主机
	private byte version = 3;
	/**
	 * Stays -1 until setChatTime is called, and sendStatistics sends nothing while it is -1.
	 */
	private int chatTime = -1;
	/**
	 * Cleared by onProcessPacket when a reply arrives, which ends the resend loop in sendPackets.
	 */
	private boolean sending = true;
	private boolean logUploaded = false;

	private UdpParams params = null;
	private CoService service = null;

	/**
	 * If a native-library or class-loading error stops the WriteBuffer from being created, the
	 * service is asked to exit and writer stays null.
	 */
	public UdpNetwork(CoService service) {

		try {
			writer = new WriteBuffer();
		} catch (UnsatisfiedLinkError | ExceptionInInitializerError e) {
			e.printStackTrace();
			service.exitService(6);
		} catch (NoClassDefFoundError e) {
			e.printStackTrace();
			service.exitService(6);
		}
		reader = new ReadBuffer(null);
		this.service = service;
		params = new UdpParams();
		receiveThread = null;
	}

	/**
	 * The packet and its destination are built from these values; netType is narrowed to a byte.
	 */
	public void setParams(String a_ip, int a_port, String a_id, String a_passcode, int a_netType, int a_channelID,
			int a_nsID, int a_c3ID) {
		params.ip = a_ip;
		params.port = a_port;
		params.userId = a_id;
		params.passcode = a_passcode;
		params.netType = (byte) a_netType;
		params.channelId = a_channelID;
		params.nsId = a_nsID;
		params.csId = a_c3ID;
		AppLogger.logInfo("realTimeVoice ", "UDPNetwork(initParams) :" + "m_ip= " + params.ip + ", m_port= " + params.port
				+ ", m_netType= " + params.netType + ", m_channelID= " + params.channelId);
	
	}
	public void setChatTime(int chatTime) {
		this.chatTime = chatTime;
	}
	public boolean isLogUploaded() {
		return this.logUploaded;
	}
	public void setLogUploaded(boolean uploaded) {
		this.logUploaded = uploaded;
	}

	/**
	 * Opens a socket on any free local port and reuses it until it is closed; both the sender and
	 * the receiver threads call this under the same monitor.
	 */
	private synchronized boolean openSocket(){
		if(socket != null){
			return true;
		}
		try {
			socket = new DatagramSocket();

		} catch (SocketException e) {
			AppLogger.logDebug("realTimeVoice ",
					"UDPNetwork port occupy " + e.getMessage());
			e.printStackTrace();
			return false;
		}
		return true;

	}
	private UdpParams getParams() {
		return params;
	}

	private WriteBuffer writer;
	private ReadBuffer reader;

	/**
	 * Builds the packet without writeHeader, so finish only restores the position and no length
	 * field is patched. The layout is a 0x0B type byte, GBK strings with 16-bit lengths, the net
	 * type and version bytes, a 16-bit port and big-endian ints. Returns true without sending
	 * while chatTime is unset.
	 */
	public boolean sendStatistics(int video_bitrate, int video_frame_pkt_send_sum, String video_nack_list) {
		if (chatTime == -1) {
			AppLogger.logDebug("realTimeVoice CCRTVPackStatistics can't get ChatTime");
			return true;// 假装调用成功
		}

		UdpParams params = getParams();
		writer.reset();
		writer.writeByte((byte) 0x0B);// stat 统计打包
		writer.writeGbkString(this.params.userId);
		writer.writeGbkString(this.params.passcode);
		writer.writeByte(this.params.netType);
		writer.writeByte(version);
		writer.writeGbkString(this.params.ip);
		writer.writeShort(this.params.port);

		writer.writeInt(chatTime);
		writer.writeInt(video_bitrate);
		writer.writeInt(video_frame_pkt_send_sum);
		writer.writeGbkString(video_nack_list);

		writer.writeInt(this.params.nsId);
		writer.writeInt(this.params.csId);
		writer.writeInt(this.params.channelId);
		writer.writeGbkString(this.params.info);
		writer.finish();
		boolean success =  sendPackets(writer,params);
		if (!success){
			success =  sendPackets(writer,params);
		}
		return success;
	}

	/**
	 * Copies the first getLength() bytes so later writer changes cannot alter the packet. Each of
	 * up to 10 rounds waits 500 ms before sending, so the last send comes about 5 seconds after
	 * the call. A round whose socket cannot be opened still counts. The socket is closed when the
	 * loop ends.
	 */
	private  boolean sendPackets(final  WriteBuffer writer,final UdpParams params) {
		
			sending = true;
			final byte[] data = Arrays.copyOf(writer.getBytes(), writer.getLength());
			new Thread() {
				@Override
				public void run() {
					try {
						int num = 0; //限制发送10次
						while (num<10 && sending) {
							// The host name is resolved again on every round.
							DatagramPacket packet = new DatagramPacket(data,
									data.length,
									InetAddress.getByName(params.ip), params.port);
							Thread.sleep(500);
							num++;
							synchronized (UdpNetwork.this) {
								if(!openSocket()){
									continue;
								}
								socket.send(packet);
							}
						}
						synchronized (UdpNetwork.this) {
							if(socket != null)
							{
								AppLogger.logDebug("realTimeVoice ", "发送统计数据 的时间 ："+TimeUtil.getElapsedSeconds());
								socket.disconnect();
								socket.close();
								socket = null;
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}.start();
			return true;
	}

	private Thread receiveThread ;
	/**
	 * Starts a thread that waits for a single datagram, parses it with onProcessPacket and then
	 * ends. receive runs outside the monitor so the sending thread can keep using the socket while
	 * this one waits.
	 */
	public void startReceive() {

		receiveThread = new Thread() {
			@Override
			public void run() {
				// Larger than the 65,535-byte limit of a UDP length field, so no reply is
				// truncated.
				byte[] buffer = new byte[65536 + 64];
				DatagramPacket datagram = new DatagramPacket(buffer, buffer.length);

				datagram.setLength(buffer.length);
				openSocket();
					try {
						DatagramSocket s;
						synchronized (UdpNetwork.this) {
							if(!openSocket()){
								return;
							}
							s = socket;
						}
						s.receive(datagram);
						int len = datagram.getLength();
						if (len > 0) {
							reader.setDataWithLength(buffer, len);
							onProcessPacket(reader);
						}
					} catch (IOException e) {
						Log.e("lxz", "io exception");
						SystemClock.sleep(100);
					}
			}
		};
		receiveThread.start();
	}

	/**
	 * Reply layout: an ignored header byte, a command byte and a little-endian 16-bit result.
	 * After the socket is closed here, a later openSocket call creates a new one.
	 */
	private void onProcessPacket(ReadBuffer buffer) {

		buffer.readByte(); // header byte
		byte cmd = buffer.readByte();
		int res = buffer.readShortLE();
		
		checkUploadNetwork(res);
		
		sending = false;// 回执接收到，立马不给服务器发送
		synchronized (this) {
			if (socket != null){
				try{
					socket.disconnect();
					socket.close();
				}catch (Exception e){
					AppLogger.logError(" OnProcessPackUdp DatagramSocket null!");
				}
				socket = null;
			}
		}

		AppLogger.logDebug("realTimeVoice ",
				"UDPNetwork OnProcessPackUdp=" + cmd + ", res =" + res);

	}

	/**
	 * With Wi-Fi enabled the log is uploaded; otherwise logUploaded takes the voice feedback
	 * preference, or true when no preferences object is returned.
	 */
	private void checkUploadNetwork(int res) {
		Context mContext = service.getApplicationContext();
		WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		
		//判断wifi是否开启
		if (wifiManager.isWifiEnabled()) { 
			UploadLogHelper.uploadRtvLog();
					
		} else {
			CcSettingPrefs prefs = CcSettingPrefs.getInstance(service, service.getSessionState().nameA, false);
			logUploaded = prefs != null ? prefs.isVoiceFeedback(true) : true;

			AppLogger.logDebug("realTimeVoice ", "can't upload log in mobile network!");
		}
	}
	
	private class UdpParams {
		String ip = "";
		int port = -1;
		String userId = "";
		String passcode = "";
		byte netType = -1;
		int nsId = -1;
		int csId = -1;
		int channelId = 0;
		String info = "";

		@Override
		public String toString() {
			return "RtvUdpNetWorkParams{" + "m_ip='" + ip + '\'' + ", m_port=" + port + ", m_id='" + userId + '\''
					+ ", m_passcode='" + passcode + '\'' + ", m_netType=" + netType + ", m_nsID=" + nsId + ", m_csID="
					+ csId + ", m_channelID=" + channelId + ", m_info='" + info + '\'' + '}';
		}
	}

}
