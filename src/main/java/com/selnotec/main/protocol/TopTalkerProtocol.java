/*
 * Changes the topping of recent chat targets through command 1563. sendTopTalker records the
 * choice under "1/" in the offline store and sends sub-command 0 when isTop is true and 1
 * otherwise. sendTopTalkerList sends sub-command 2 with a whole list. Both store their input in
 * fields of the shared registered instance before sending, and writeCommandBody reads whatever the
 * last call set. onRespond applies the server's answer to the RecentListManager and removes the
 * matching offline entries.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objmgr.background.RecentListManager;

public class TopTalkerProtocol extends RequestProtocol
{
	private String talkerName = null;
	private UniqueList<String> talkerList = null;

	@Override
	public boolean writeCommandBody(int subCmd, WriteBuffer buffer) {
		switch (subCmd) {
		case 0:
		case 1: 
			int[] ids = ChatTarget.parseHashKey(talkerName);
			if(ids == null) {
				AppLogger.logFatal("debugTest", "NsChangeTopRecentlyTalker(onSend) : hashKey error," + subCmd);
				return false;
			}
			// A parsed pair of 4 and 6 goes out with type byte 0 instead of 4. Other pairs are
			// sent as parsed.
			if(ids[0] == 4 && ids[1] == 6) {
				ids[0] = 0;
			}
			buffer.writeByte((byte) ids[0]);
			buffer.writeInt(ids[1]);
			break;
		case 2:
			int count = talkerList.size();
			// The count is written as a single byte, so a list of more than 255 entries wraps;
			// e.g. 300 is written as 44.
			buffer.writeByte((byte) count);
			for (int i = 0; i < count; i++) {
				ids = ChatTarget.parseHashKey(talkerList.get(i));
				if(ids == null) {
					AppLogger.logFatal("debugTest", "NsChangeTopRecentlyTalker(onSend) : hashKey error," + subCmd);
					return false;
				}
				if(ids[0] == 4 && ids[1] == 6) {
					ids[0] = 0;
				}
				buffer.writeByte((byte) ids[0]);
				buffer.writeInt(ids[1]);
			}
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void onRespond(ReadBuffer reply) {
		byte subId = reply.readByte();
		int i, num;
		AppLogger.logVerbose("NsChangeTopRecentlyTalker, onRespond, subId:" + subId);
		RecentListManager um = m_service.getObjectManager().getRecentlyBG();
		switch (subId) {
		case 0:
		case 1:{
			String hashKey = ChatTarget.makeHashKey(reply.readByte(), reply.readInt());
			// Sub-command 0 stores order -1 for the key and sub-command 1 stores 0. After that,
			// the key's pending entry under "1/" is removed from the offline store.
			um.putForTopping(hashKey, subId == 0 ? -1 : 0, true);
			AppLogger.logVerbose("NsChangeTopRecentlyTalker, onRespond, delete from SP: " + hashKey);
			m_service.getBackgroundManager().getOfflineDataMgr("1/").delete(hashKey);
			break;
		}
		case 2: {
			// Local toppings and every offline entry under "1/" are cleared before the server's
			// list is applied, so the list replaces the old state instead of merging with it.
			um.clearToppings();
			AppLogger.logFatal("debugTest", "NsChangeTopRecentlyTalker(onRespond) : 重置离线置顶数据");
			m_service.getBackgroundManager().getOfflineDataMgr("1/").delete();
			// The mask makes a count byte above 127 read as 128 to 255 instead of a negative
			// number.
			num = reply.readByte() & 0xFF;
			AppLogger.logVerbose("NsChangeTopRecentlyTalker, modifyAllTopTalker, num=" + num);
			for (i = 0; i < num; i++) {
				String hashKey = ChatTarget.makeHashKey(reply.readByte(), reply.readInt());
				AppLogger.logVerbose("NsChangeTopRecentlyTalker, " + i + ": " + hashKey);
				// Earlier entries get higher values; e.g. with 3 entries they receive 3, 2 and 1.
				um.putForTopping(hashKey, num - i, true);
			}
			um.notifyAllUpdated();
			break;
		}
		}
	}

	public TopTalkerProtocol(CoService service) {
		super(1563, service);
	}

	public static void sendTopTalker(CoService coService, String talkerName, boolean isTop) {
		TopTalkerProtocol protocol = (TopTalkerProtocol) coService.getProtocolHandler()
				.getCCProtocol(1563);
		protocol.talkerName = talkerName;
		AppLogger.logVerbose("NsChangeTopRecentlyTalker,sendNsChangeTopRecentlyTalker," + talkerName + " , " + isTop);
		coService.getBackgroundManager().getOfflineDataMgr("1/").put(talkerName, isTop);
		protocol.sendCommand(isTop ? 0 : 1);
	}

	public static void sendTopTalkerList(CoService coService, UniqueList<String> talkerList) {
		if(talkerList == null) return;
		TopTalkerProtocol protocol = (TopTalkerProtocol) coService.getProtocolHandler()
				.getCCProtocol(1563);
		protocol.talkerList = talkerList;
		protocol.sendCommand(2);
	}
}
