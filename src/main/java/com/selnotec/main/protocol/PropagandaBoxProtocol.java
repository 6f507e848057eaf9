/*
 * Sends and receives the propaganda-box messages. sendReadState loads a box id and read flag into
 * the instance registered under 0 and sends sub-command 1, writing the id and a 0/1 byte. In
 * onRespond, flag 0 carries a full item list, which is rebuilt from the background object's items
 * and handed back. Flag 1 acknowledges a read change, which is applied only when its result byte
 * is 0.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.ItemInfo;
import com.selnotec.main.objmgr.background.PropagandaBoxBackground;

import java.util.LinkedList;
import java.util.List;

public class PropagandaBoxProtocol extends RequestProtocol {
	private int boxId;
	private boolean markRead;
	private List<ItemInfo> propagandaList;
	private ItemInfo propaganda;

	public static void sendReadState(CoService service, int boxId, boolean read) {
		PropagandaBoxProtocol psClass = (PropagandaBoxProtocol)service.getProtocolHandler().getCCProtocol(0);
		psClass.setBoxId(boxId);
		psClass.setMarkRead(read);
		psClass.sendCommand(1);
	}

	private void setBoxId(int boxId) {
		this.boxId = boxId;
	}

	private void setMarkRead(boolean read) {
		this.markRead = read;
	}

	protected PropagandaBoxProtocol() {
		super(0, null);

		propagandaList = new LinkedList<ItemInfo>();
	}

	@Override
	public boolean writeCommandBody(int command, WriteBuffer buf) {
		AppLogger.logInfo("propagandaBox", "NsPropagandaBox, onSend, subCMD= " + command);
		switch (command) {
		case 1:
			buf.writeInt(boxId);
			buf.writeByte((byte)(markRead ? 1 : 0));
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void onRespond(ReadBuffer buf) {
		int flag = buf.readByte();
		PropagandaBoxBackground psboxObj = m_service.getObjectManager().getShortVideoBG();
		switch (flag) {
		case 0: {
			// The item count is a short. The list is replaced on each reply, so earlier results
			// are not kept.
			int nLen = buf.readShort();
			AppLogger.logInfo("propagandaBox", "NsPropagandaBox, onRespond.PROPAGANDA_BOX_INFO, len= " + nLen);
			propagandaList = new LinkedList<ItemInfo>();
			for (int i = 0; i < nLen; ++i) {
				int id = buf.readInt();
				String title = buf.readUtf8String();
				String creator = buf.readUtf8String();
				int top = buf.readShort();
				// Only a byte equal to 1 counts as read.
				boolean read = (buf.readByte() == 1);
				propaganda = psboxObj.getPropaganda(id);
				propaganda.setTitle(title);
				propaganda.setLabel(creator);
				propaganda.setPriority(top);
				propaganda.setSelected(read);
				propagandaList.add(propaganda);
				propaganda = null;
			}
			// Ids are collected from the list before the same list is sent on.
			psboxObj.collectPropagandaIds(propagandaList);
			psboxObj.sendPropagandaList(propagandaList);
			break;
		}
		case 1: {
			int id = buf.readInt();
			boolean read = (buf.readByte() == 1);
			int result = buf.readByte();
			AppLogger.logInfo("propagandaBox", "NsPropagandaBox, onRespond.PRAPAGANDA_BOX_ALREADY_READ, success= " + result);
			// A nonzero result leaves the local read state unchanged.
			if (result == 0) {
				psboxObj.setPropagandaRead(id, read);
			}
			break;
		}
		default:
			break;
		}
	}
}
