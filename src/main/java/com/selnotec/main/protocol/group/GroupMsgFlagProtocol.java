/*
 * Changes how messages of a colleague group are received, under command 1828. sendModFlag stores a
 * group id and flag on the shared instance and sends them. A successful reply stores the returned
 * flag on the group and pushes the change to the object manager and listeners.
 */
package com.selnotec.main.protocol.group;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.CCProtocolHandler;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.DepartMember;
import com.selnotec.main.objmgr.ObjectManager;
import com.selnotec.main.protocol.BaseProtocol;

import java.util.ArrayList;

/*
 * 修改群消息接收方式,利用接口：NsCoGroupModMsgFlag
 * */
public class GroupMsgFlagProtocol extends BaseProtocol {

	private int groupId = -1;
	private int mainMsgFlag = -1;
	
	public GroupMsgFlagProtocol(CoService service) {
		super(1828,service);
	}
	
	/*
	 * 修改群消息接收方式
	 * */
	public static void sendModFlag(CCProtocolHandler protocolHandler,
			int groupId, int flag) {
		GroupMsgFlagProtocol protocol=(GroupMsgFlagProtocol)protocolHandler.getCCProtocol(1828);
		protocol.setGroupId(groupId);
		protocol.setFlag(flag);
		protocol.send();
	}

	private void setGroupId(int groupId) {
		this.groupId = groupId;
	}
	
	private void setFlag(int mainMsgFlag) {
		this.mainMsgFlag = mainMsgFlag;
	}

	@Override
	public boolean onSend(WriteBuffer buffer) {
		buffer.writeInt(groupId);
		// The flag is written as one byte, so only its low 8 bits reach the server.
		buffer.writeByte((byte) mainMsgFlag);
		return true;
	}
	
	@Override
	public void onRespond(ReadBuffer buffer){
		// A non-zero error code ends handling before the group id and flag are read, so nothing
		// local changes.
		int errorCode = buffer.readByte();
		boolean bSuccess = (errorCode == 0);
		if(bSuccess){
			int groupId = buffer.readInt();
			byte flag=buffer.readByte();
			AppLogger.logFatal("debugTest", "NsCoGroupModMsgFlag(onRespond) : "+flag+" , "+groupId);
			ObjectManager objectManager = m_service.getObjectManager();
			DepartMember departMember = objectManager.getCoGroup(groupId);
			// The returned flag is kept as the group's rank. The group is then replaced in the
			// object manager, sent out, and announced as a one-item id list.
			departMember.setRank(flag);
			objectManager.replaceCoGroup(departMember.getId());
			m_service.sendPm(departMember);
			ArrayList<Integer> groupsList = new ArrayList<Integer>();
			groupsList.add(groupId);
			objectManager.getGroupBG().notifyDepartGroupInfo(groupsList);
		}
	}
}
