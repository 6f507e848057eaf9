/*
 * Keeps a per-chat count of open monitors and tells the server, under command 1829, when
 * monitoring of a chat key starts or stops. adjustMonitor parses the key into type and id, picks a
 * start or stop sub command for that type, and writeCommandBody sends the id.
 */
package com.selnotec.main.protocol.group;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.protocol.RequestProtocol;

/*
 * 群聊天监听协议
 * 群成员聊天页面监控功能
 */
public class GroupMonitorProtocol extends RequestProtocol {
	
	private int groupId = 0;
	/**
	 * Static but created in the constructor, so an instance must exist before adjustMonitor runs;
	 * each new instance replaces the map with an empty one.
	 */
	private static HashList<String, Integer> monitorCounts = null;
	
	public GroupMonitorProtocol(CoService service) {
		super(1829, service);
		monitorCounts = new HashList<String, Integer>();
	}
	
	/**
	 * 调整聊天监听数量
	 * 参数为true，聊天监听+1
	 * 参数为false，聊天监听-1
	 */
	public static void adjustMonitor(CoService service, String id, boolean plus) {
		if (id == null || id.equals("")) {
			return;
		}

		if (!monitorCounts.containsKey(id)) {
			monitorCounts.putLast(id, 0);
		}
		
		int val = monitorCounts.get(id);
		// Keeps the count within -1 to 1: a start at 1 or a stop at -1 returns without sending.
		// From 0, a start sends and stores 1, and a later stop sends and stores 0.
		if ((val < 0 && !plus) || (val > 0 && plus)) {
			return;
		}
		val += plus ? 1 : -1;
		
		monitorCounts.putLast(id, val);
		
		int[] hashParts = ChatTarget.parseHashKey(id);
		
		GroupMonitorProtocol protocol = (GroupMonitorProtocol) service.getProtocolHandler()
				.getCCProtocol(1829);
		protocol.setGroupId(hashParts[1]);
		
		// Type 3 uses commands 1 and 2, type 2 uses 3 and 4, and type 1 uses 5 and 6. Other types
		// update the count but send nothing.
		switch (hashParts[0]) {
		case 3:
			protocol.sendCommand(plus ? 1 : 2);
			break;

		case 2:
			protocol.sendCommand(plus ? 3 : 4);
			break;

		case 1:
			protocol.sendCommand(plus ? 5 : 6);
			break;
		}
	}
	
	private void setGroupId(int groupId) {
		this.groupId = groupId;
	}
	
	//发送包体中，固有的发送信息
	@Override
	public boolean writeCommandBody(int cmdID, WriteBuffer buffer) {
		switch (cmdID) {
		// odd ids start monitoring, even ids stop it
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
			AppLogger.logDebug("NsCoGroupMonitor, subid="+cmdID+", gid="+groupId);
			buffer.writeInt(groupId);
		}

		return true;
	}
	
	@Override
	public void onRespond(ReadBuffer buffer) {
	}

}
