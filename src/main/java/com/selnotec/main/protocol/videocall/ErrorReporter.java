/*
 * Sends a room id as one int under protocol 2167 and only logs the reply. sendDelete gets the
 * instance through CoService.getInstance() rather than a passed service, sets roomId and sends.
 * onRespond reads the result, a UTF-8 description and the room id, and changes no state.
 */
package com.selnotec.main.protocol.videocall;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.protocol.BaseProtocol;

public class ErrorReporter extends BaseProtocol {
	private int roomId;

	public ErrorReporter(CoService service) {
		super(2167, service);
	}

	public static void sendDelete(int roomId) {
		AppLogger.logInfo("VIDEO_CALL", "NsVideoCallDelete(sendNsVideoCallDelete) : roomId = " + roomId);
		ErrorReporter lProtocol = (ErrorReporter) CoService.getInstance().getProtocolHandler()
				.getCCProtocol(2167);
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
		// The description must be read to reach the room id that follows it, even though it is not
		// logged.
		String desc = aRb.readUtf8String();
		int roomId = aRb.readInt();

		AppLogger.logInfo("VIDEO_CALL", "NsVideoCallDelete(onRespond) : 0x877 result = " + result + " roomId = " + roomId);
	}
}
