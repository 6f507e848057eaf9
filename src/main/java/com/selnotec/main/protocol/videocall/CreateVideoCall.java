/*
 * Creates a video call with a friend id under protocol 2165. sendCreate stores the id and sends it
 * as one int. onRespond does nothing while the shared call manager is in state -1. On success it
 * sets the room, starts the video engine and joins the room through JoinVideoCall. On failure it
 * ends the call and reports the error.
 */
package com.selnotec.main.protocol.videocall;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.processPM.RealTimeVoicePM;
import com.selnotec.main.protocol.BaseProtocol;
import com.selnotec.main.realTimeVoice.RealTimeVoiceMgr;

public class CreateVideoCall extends BaseProtocol {
	private int									fid;
	private RealTimeVoiceMgr					voiceChannel	= null;

	public CreateVideoCall(CoService service) {
		super(2165, service);
		voiceChannel = m_service.getRealTimeVoiceMgr();
	}

	public static void sendCreate(CoService aService, int fid) {
		AppLogger.logInfo("VIDEO_CALL", "NsVideoCallCreate(sendNsVideoCallCreate) : fid = " + fid);
		CreateVideoCall lProtocol = (CreateVideoCall) aService.getProtocolHandler().getCCProtocol(2165);
		lProtocol.setFid(fid);
		lProtocol.send();
	}

	private void setFid(int fid) {
		this.fid = fid;
	}

	@Override
	public boolean onSend(WriteBuffer aWb) {
		aWb.writeInt(fid);
		return true;
	}

	@Override
	public void onRespond(ReadBuffer aRb) {
		byte result = aRb.readByte();
		String desc = aRb.readUtf8String();
		int roomId = aRb.readInt();
		int fid = aRb.readInt();
		int canSaveFile = aRb.readByte();

		// The received flag is inverted: a received 0 becomes 1, which later sends sub-command 31,
		// and any nonzero byte becomes 0.
		canSaveFile = (canSaveFile == 0) ? 1 : 0;
		AppLogger.logInfo("VIDEO_CALL", "NsVideoCallCreate(onRespond) : result = " + result + " roomId = " + roomId + "fid = " + fid);
		if (voiceChannel.getState() == -1) {
			AppLogger.logInfo("alex_dev", "NsVideoCallCreate:onRespond:71:");
			return;
		}

		if (result == 0) {
			voiceChannel.setRoomId(roomId);
			voiceChannel.startVideoEngine();
			JoinVideoCall.sendJoin(roomId);
			if (canSaveFile != 0) {
				m_service.sendPm(RealTimeVoicePM.forSubCmd(31));
			}
		} else {
			int chatMsgCode;
			// Results 1 and 2 pick tip codes 28 and 29, and 3 and every other value pick 27. For
			// example, result 5 adds tip 27 for fid. Result 9 adds no tip but still ends the call
			// and reports the error.
			switch (result) {
			case 1:
				chatMsgCode = 28;
				break;
			case 2:
				chatMsgCode = 29;
				break;
			case 3:
				chatMsgCode = 27;
				break;
			default:
				chatMsgCode = 27;
				break;
			}
			if (result != 9) {
				m_service.getChatMsgManager().addLocalTip(true, true, fid, chatMsgCode, null);
			}
			voiceChannel.endCall();
			voiceChannel.sendCallErrorMsg(result, desc);
		}
	}
}
