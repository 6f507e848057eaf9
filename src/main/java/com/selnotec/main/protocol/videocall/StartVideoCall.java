/*
 * Handles the message under protocol 2170 that carries a video call's connection details; this
 * class has no send helper. onRespond reads the fields in a fixed wire order and stores them in
 * the shared call manager. It forwards the service id, peer id, address and port in a voice
 * message with sub-command 27. It then moves the manager to type 2 and state 2 and starts the
 * call.
 */
package com.selnotec.main.protocol.videocall;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.processPM.RealTimeVoicePM;
import com.selnotec.main.protocol.BaseProtocol;
import com.selnotec.main.realTimeVoice.RealTimeVoiceMgr;

public class StartVideoCall extends BaseProtocol {
	private RealTimeVoiceMgr					voiceChannel	= null;

	public StartVideoCall(CoService service) {
		super(2170, service);
		voiceChannel = m_service.getRealTimeVoiceMgr();
	}

	@Override
	public boolean onSend(WriteBuffer aWb) {
		// Writes no body and returns false, unlike the request classes, which return true.
		return false;
	}

	@Override
	public void onRespond(ReadBuffer aRb) {
		int sipServiceId = aRb.readInt();
		String sipserviceaddr = aRb.readUtf8String();
		int port = aRb.readShort();

		RealTimeVoicePM pm = RealTimeVoicePM.forSubCmd(27);
		pm.putInt("21/", sipServiceId);
		pm.putInt("20/", voiceChannel.getPeerId());
		pm.putString("18/", sipserviceaddr);
		pm.putInt("19/", port);
		voiceChannel.saveVideoParams(sipServiceId, sipserviceaddr, port);

		int channelId = aRb.readInt();
		String sessionAddr = aRb.readUtf8String();
		int serverId = aRb.readInt();
		int sessionId = aRb.readInt();
		// The count sizes both arrays; a count of 0 gives empty arrays and the loop reads nothing.
		int size = aRb.readShort();
		String[] rtvHost = new String[size];
		int[] rtvPort = new int[size];
		for (int i = 0; i < size; i++) {
			rtvHost[i] = aRb.readUtf8String();
			aRb.readShort(); // skipped, only the following value is kept
			rtvPort[i] = aRb.readShort();
		}

		voiceChannel.setChannelId(channelId);
		voiceChannel.setSessionParams(sessionAddr, serverId, sessionId);
		voiceChannel.setRTVAddresses(rtvHost, rtvPort);

		byte reconnect = aRb.readByte();
		byte audioVersion = aRb.readByte();
		voiceChannel.setAudioVersion(audioVersion);

		AppLogger.logInfo("VIDEO_CALL", "NsVideoCallStart(onRespond) : roomId = " + sipServiceId + " reconnect = " + reconnect);

		m_service.sendPm(pm);
		voiceChannel.changeTypeAndState(2, 2);

		// A zero reconnect byte starts the state listener and voice inside the video; any other
		// value calls startCall instead.
		if (reconnect == 0) {
			voiceChannel.startCallingStateListener();
			voiceChannel.startVoiceInVideo();
		} else {
			voiceChannel.startCall();
		}
	}
}
