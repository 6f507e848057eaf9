/*
 * Rejects a video call invitation for a room under protocol 2171. VideoCallInvite calls sendReject
 * when an invite names a room other than the one the current valid call uses. The room id goes out
 * as one int, and the reply is read and logged without changing any state.
 */
package com.selnotec.main.protocol.videocall;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.protocol.BaseProtocol;

public class RejectVideoCall extends BaseProtocol {
	private int roomId;

	public RejectVideoCall(CoService service) {
		super(2171, service);
	}

	public static void sendReject(int roomId) {
		AppLogger.logInfo("VIDEO_CALL", "NsVideoCallReject(sendNsVideoCallReject) : roomId = " + roomId);
		RejectVideoCall lProtocol = (RejectVideoCall) CoService.getInstance().getProtocolHandler()
				.getCCProtocol(2171);
		lProtocol.setRoomId(roomId);
		lProtocol.send();
	}

	private void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	@Override
	public boolean onSend(WriteBuffer aWb) {
		aWb.writeInt(roomId);
		return true;
	}

	@Override
	public void onRespond(ReadBuffer aRb) {
		byte result = aRb.readByte();
		String desc = aRb.readUtf8String();
		int roomId = aRb.readInt();

		AppLogger.logInfo("VIDEO_CALL", "NsVideoCallReject(onRespond) : 0x87b result = " + result + " roomId = " + roomId);
	}
}
