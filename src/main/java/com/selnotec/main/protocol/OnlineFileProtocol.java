/*
 * Sends an online-file record as the sender id followed by its JSON text, using the shared
 * instance registered under 1076. Replies carry one JSON text, which is loaded into a new
 * OnlineFileData.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.OnlineFileData;

/**
 * 协议0x434：在线文件协议<br>
 */

public class OnlineFileProtocol extends BaseProtocol {

	private OnlineFileData fileData;

	public OnlineFileProtocol(CoService service) {
		super(1076, service);
	}

	// =============================================================================================

	public static void sendFileData(OnlineFileData fileData) {
		// A null record is dropped before the instance is fetched, so this path never hands onSend
		// a null fileData.
		if (fileData == null) {
			return;
		}
		OnlineFileProtocol protocol = (OnlineFileProtocol) CoService.getInstance().getProtocolHandler().getCCProtocol(1076);
		protocol.fileData = fileData;
		protocol.send();
	}

	@Override
	protected boolean onSend(WriteBuffer buffer) {
		buffer.writeInt(fileData.getSender());
		buffer.writeUtf8String(fileData.toJsonStr());
		return false;
	}

	@Override
	public void onRespond(ReadBuffer buffer) {
		String str = buffer.readUtf8String();
		OnlineFileData onlineData = new OnlineFileData();
		onlineData.loadFromJson(str);
	}


}
