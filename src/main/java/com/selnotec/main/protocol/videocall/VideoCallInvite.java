/*
 * Handles an incoming video call invite under protocol 2166. If the call manager holds a valid
 * state for a different room, the new room is rejected. If the manager is in state 1, the invite
 * is ignored. Otherwise it records peer and room and starts the video engine. It then force-sends
 * a voice message with sub-command 1, priority 2 and range 0 to fid, and moves the manager to type
 * 2 and state 1. Finally it starts the audio engine, plays a sound and shows a notification.
 */
package com.selnotec.main.protocol.videocall;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objmgr.NotifyManager;
import com.selnotec.main.processPM.RealTimeVoicePM;
import com.selnotec.main.protocol.BaseProtocol;
import com.selnotec.main.realTimeVoice.RealTimeVoiceMgr;

public class VideoCallInvite extends BaseProtocol {
	private RealTimeVoiceMgr					voiceChannel	= null;

	public VideoCallInvite(CoService service) {
		super(2166, service);
		voiceChannel = m_service.getRealTimeVoiceMgr();
	}

	@Override
	public boolean onSend(WriteBuffer aWb) {
		return false;
	}

	@Override
	public void onRespond(ReadBuffer aRb) {
		int roomId = aRb.readInt();
		int creatorId = aRb.readInt();
		int fid = aRb.readInt();
		AppLogger.logInfo("VIDEO_CALL", "NsVideoCallInvite(onRespond) : 0x876 roomId = " + roomId + " creatorId = " + creatorId
				+ " fid = " + fid);

		// The room test runs first, so an invite for the same room as a valid current call falls
		// through to the state test.
		if (voiceChannel.hasValidState() && (roomId != voiceChannel.getRoomId())) {
			RejectVideoCall.sendReject(roomId); // 拒绝 不同房间
		} else if (voiceChannel.getState() == 1) {
			AppLogger.logTrace("alex_dev", "NsVideoCallInvite:onRespond:53:");
			return;
		} else {
			voiceChannel.setPeerId(fid);
			voiceChannel.setRoomId(roomId);
			voiceChannel.startVideoEngine();
			RealTimeVoicePM pm = RealTimeVoicePM.forSubCmd(1);
			pm.setPriority(2);
			pm.setRange(0, fid);
			m_service.sendPmForced(pm);
			voiceChannel.changeTypeAndState(2, 1);
			voiceChannel.startCallingStateListener();

			voiceChannel.setRoomId(roomId);
			voiceChannel.setPeerId(fid);

			m_service.getRealTimeAudioEngine().startEngine(2);
			m_service.getSoundManager().playMsgSound();

			NotifyManager.showVideoCall(m_service, voiceChannel.getDisplayName(creatorId), voiceChannel.getState());
		}
	}
}
