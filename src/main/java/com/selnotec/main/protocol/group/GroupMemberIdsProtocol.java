/*
 * Requests the member ids of one group and stores them in the group background. sendGroupMemberIds
 * sets the group and user id on the handler's instance and sends sub-command 0. writeCommandBody
 * writes those ids only for that sub-command. onRespond parses action 0x00 as a group id followed
 * by a short count and that many int ids, and hands the array to setMemberIds.
 */
package com.selnotec.main.protocol.group;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.CCProtocolHandler;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objmgr.ObjectManager;
import com.selnotec.main.objmgr.background.GroupInfoBackground;
import com.selnotec.main.protocol.RequestProtocol;

public class GroupMemberIdsProtocol extends RequestProtocol {

	private int groupId = 0;
	private int userId = 0;

	public GroupMemberIdsProtocol(CoService service) {
		super(2089, service);
	}

	public static void sendGroupMemberIds(CCProtocolHandler pbHandler, int groupId, int userId) {
		GroupMemberIdsProtocol ccProtocol = (GroupMemberIdsProtocol) pbHandler
				.getCCProtocol(2089);
		ccProtocol.setGroupId(groupId);
		ccProtocol.setUserId(userId);
		ccProtocol.sendCommand(0x000);
	}

	private void setGroupId(int groupId) {
		this.groupId = groupId;
	}
	
	private void setUserId(int userId) {
		this.userId = userId;
	}

	@Override
	public boolean writeCommandBody(int subParam, WriteBuffer wb) {
		if(subParam == 0x0000){
			wb.writeInt(groupId);
			// The group id goes out as an int but the user id as a short, followed by a fixed 0x03
			// byte.
			wb.writeShort(userId);
			wb.writeByte((byte)0x03);
		}
		return true;
	}

	@Override
	public void onRespond(ReadBuffer rb) {
		byte action = rb.readByte();
		ObjectManager objMgr = m_service.getObjectManager();
		if(action == 0x00){
			int gId = rb.readInt();
			int len = rb.readShort();
			// The array is sized by the count the server sent, and ids keep their reply order; a
			// count of zero stores an empty array.
			int [] ids = new int[len];
			AppLogger.logVerbose("testCreateNormalGroup, 0x829-0x0, len= " + len);
			for(int i=0; i < len; i++){
				int memberId = rb.readInt();
				ids[i] = memberId;
			}

			// The trailing page byte is read after the ids so that the whole record is consumed.
			byte pageIndex = rb.readByte();
			
			GroupInfoBackground groupBG = objMgr.getFileBG();
			groupBG.setMemberIds(gId, ids);
		}
	}
}
