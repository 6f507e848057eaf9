/*
 * Sends colleague-group create, delete, move and rename requests under command 1824 and applies
 * the results. Each static sender loads fields on the shared instance and issues sub command 1, 2,
 * 3 or 5, and writeCommandBody writes only the fields that sub command needs. onRespond parses
 * each result and shows a message only when the owner matches the session's msgKey. For successful
 * creates, deletes and moves, and for sub 4, it clears the group's members and asks
 * GroupLoginProtocol to refresh that group. Hide and unhide results set the group's hidden flag
 * directly.
 */
package com.selnotec.main.protocol.group;

import android.text.TextUtils;

import com.yun.qiao.iminc.R;
import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objects.DepartMember;
import com.selnotec.main.objmgr.ObjectManager;
import com.selnotec.main.processPM.ProcessMessage;
import com.selnotec.main.processPM.ProcessPacket;
import com.selnotec.main.protocol.RequestProtocol;

/*
 * 修改同事群群操作(创建、删除、移动、修改名称、隐藏)
 * 协议：NsCoGroupOperate
 * */
public class GroupOperateProtocol extends RequestProtocol{

	/**
	 * Request fields persist between sends, and a later sender changes only the ones it uses.
	 * writeCommandBody reads only the fields for its sub command, so values left over from earlier
	 * sends are not written.
	 */
	private String name;
	private int parentId;
	private String note;
	private int groupId;
	public GroupOperateProtocol(CoService service){
		super(1824, service);
	}

	public static void sendAddGroup(String name, int parentId, String note) {
		CoService service = CoService.getInstance();
		GroupOperateProtocol protocol = (GroupOperateProtocol) service.getProtocolHandler().getCCProtocol(1824);
		protocol.name = name;
		protocol.parentId = parentId;
		protocol.note = note;
		protocol.sendCommand(1);
	}

	public static void sendDeleteGroup(int groupID) {
		CoService service = CoService.getInstance();
		GroupOperateProtocol protocol = (GroupOperateProtocol) service.getProtocolHandler().getCCProtocol(1824);
		protocol.groupId = groupID;
		protocol.sendCommand(2);
	}

	public static void sendMoveGroup(int groupID, int newGroupID) {
		CoService service = CoService.getInstance();
		GroupOperateProtocol protocol = (GroupOperateProtocol) service.getProtocolHandler().getCCProtocol(1824);
		protocol.groupId = groupID;
		protocol.parentId = newGroupID;
		protocol.sendCommand(3);
	}

	public static void sendRenameGroup(int groupID, String name) {
		CoService service = CoService.getInstance();
		GroupOperateProtocol protocol = (GroupOperateProtocol) service.getProtocolHandler().getCCProtocol(1824);
		protocol.groupId = groupID;
		protocol.name = name;
		protocol.sendCommand(5);
	}

	@Override
	public boolean writeCommandBody(int cmdID, WriteBuffer buffer) {
		switch (cmdID) {
		// Sub ids other than 1, 2, 3 and 5 write nothing and return false.
		default:
			return false;

		case 1: // add co group
			buffer.writeUtf8String(this.name);
			buffer.writeInt(this.parentId);
			buffer.writeUtf8String(this.note);
			break;

		case 2: // delete co group
			buffer.writeInt(this.groupId);
			// Delete carries a trailing zero byte after the id.
			buffer.writeByte((byte)0);
			break;

		case 3: // move co group
			buffer.writeInt(this.groupId);
			buffer.writeInt(this.parentId); // parent id
			break;

		case 5: // rename co group
			buffer.writeInt(this.groupId);
			buffer.writeUtf8String(this.name);
			break;
		}

		return true;
	}

	@Override
	public boolean onRespond(int cmdID, ReadBuffer buffer) {
		byte subId = buffer.readByte();
		// group stays -1 and update false unless a case sets them, and the refresh at the end
		// needs both.
		int group = -1;
		boolean update = false;
		byte flag;
		String ntf;
		String name;
		int owner;
		int target;
		int oldGroup;
		DepartMember departMember;
		ProcessPacket pPacket;
		ObjectManager objectManager = m_service.getObjectManager();
		
		switch (subId) {
		
		case 1: // add a new co group
		{
			group = buffer.readInt();
			target = buffer.readInt();
			oldGroup = buffer.readInt();
			String name1 = buffer.readUtf8String();
			int role = buffer.readInt();
			flag = buffer.readByte();//判断更新是否成功
			ntf = buffer.readUtf8String();
			byte flag2 = buffer.readByte();
			owner = buffer.readInt();
			update = (flag == 0);
			AppLogger.logFatal("department~", "NsCoGroupOperate(onRespond, SUB_ADD_DEPARTMENT_GROUP) : "+ntf);
			// The message is shown only when the type byte is 3 and the owner equals the session's
			// msgKey. On success the server text is replaced by the local create-success string,
			// and an empty text sends nothing.
			if(flag2 == 3 && owner == m_service.getSessionState().msgKey){
				if (update) {
					ntf = m_service.getString(R.string.create_success);
				}
				
				if (!TextUtils.isEmpty(ntf)) {
					pPacket = ProcessPacket.createMemberQuery(34);
					pPacket.setByte(flag);
					pPacket.setText(ntf);
					m_service.sendPm(pPacket);
				}
			}
			break;
		}
		case 2: // delete group
		{
			group = buffer.readInt();
			target = buffer.readInt();
			oldGroup = buffer.readInt();
			flag = buffer.readByte();
			int errCode = buffer.readByte();
			String tipMsg = buffer.readUtf8String();
			int owner2 = buffer.readByte();
			owner = buffer.readInt();
			// Same gate as create, but success here comes from the separate error-code byte, not
			// from flag.
			update = (errCode == 0);
			
			AppLogger.logFatal("department~", "NsCoGroupOperate(onRespond, SUB_DEL_DEPARTMENT_GROUP) : "
					+ group+" , "+errCode);

			if(owner2 == 3 && owner == m_service.getSessionState().msgKey){
				if (update) {
					tipMsg = m_service.getString(R.string.delete_success);
				}
				
				if (!TextUtils.isEmpty(tipMsg)) {
					pPacket = ProcessPacket.createMemberQuery(33);
					pPacket.setText(tipMsg);
					m_service.sendPm(pPacket);
				}
			}
		}
			break;

		case 3: // move a co group
		{
			group = buffer.readInt();
			target = buffer.readInt();
			oldGroup = buffer.readInt();
			// Two ints are skipped to reach the result flag.
			buffer.readInt();
			buffer.readInt();
			flag = buffer.readByte();
			String msg = buffer.readUtf8String();
			int state = buffer.readByte();
			owner = buffer.readInt();
			update = (flag == 0);
			
			AppLogger.logFatal("department~", "NsCoGroupOperate(onRespond, SUB_MOVE_DEPARTMENT_GROUP) : "+msg);

			if(state == 3 && owner == m_service.getSessionState().msgKey){
				if (update) {
					msg = m_service.getString(R.string.move_success);
				} else {
					// On a failed move, the target group's chat object, looked up by its type-3
					// key, is sent out again.
					m_service.sendPm(m_service.getObjectManager().getObjectByKey(ChatTarget.makeHashKey(3, target)));
				}

				if (!TextUtils.isEmpty(msg)) {
					pPacket = ProcessPacket.createMemberQuery(31);
					pPacket.setText(msg);
					m_service.sendPm(pPacket);
				}
			}
		}
			break;

		// Sub 4 carries only a group id and always triggers the refresh below.
		case 4:
			group = buffer.readInt();
			update = true;
			break;

		case 5: // rename result
			group = buffer.readInt();
			int groupId = buffer.readInt();
			name = buffer.readUtf8String();
			flag = buffer.readByte();
			ntf = buffer.readUtf8String();

			departMember = objectManager.getCoGroup(groupId);
			AppLogger.logFatal("department~", "NsCoGroupOperate(onRespond, SUB_MODIFY_DEPARTMENT_GROUP_NAME) : "
					+ flag);
			// The name is applied only on flag 0. A failure with empty text gets the local
			// modify-fail string, and the result packet with the flag is sent in both cases.
			boolean renamed = (flag == 0);
			if (renamed) { //修改名字成功
				departMember.setName(name);
				m_service.sendPm(departMember);
			} else if (TextUtils.isEmpty(ntf)) {//修改名字失败，也弹出提示
				ntf = m_service.getString(R.string.modify_fail);
			}
			// The rename result goes back like the add, delete and move results (message 11).
			pPacket = ProcessPacket.createMemberQuery(32);
			pPacket.setByte(flag);
			pPacket.setText(ntf);
			m_service.sendPm(pPacket);
			break;

		case 6: //隐藏该群
		{
			byte returnFlag = buffer.readByte();
			boolean hideResult  = returnFlag == 0;
			// The remaining fields are read only on success. The second int lands in group, but
			// update stays false, so no refresh follows hide or unhide.
			if (hideResult) {
				buffer.readUtf8String();
				groupId = buffer.readInt();
				group = buffer.readInt();
				departMember = objectManager.getCoGroup(groupId);
				departMember.setHidden(true);
				m_service.sendPm(departMember);	
			}
		}
		break;
			 
		case 7: //取消隐藏该群
		{	
			byte returnFlag = buffer.readByte();
			boolean hideResult  = returnFlag == 0;
			if (hideResult) {
				buffer.readUtf8String();
				groupId = buffer.readInt();
				group = buffer.readInt();
				departMember = objectManager.getCoGroup(groupId);
				departMember.setHidden(false);
				m_service.sendPm(departMember);
			}	
		}
		break;
		}

		// Only create, delete and move results with a success flag, plus sub 4, reach here with
		// update set.
		if (update && group != -1) {
			refreshAfterOperation(objectManager, group);
		}

		return true;
	}

	/**
	 * Clears the enterprise members for the group, zeroes the stored admin count, then requests
	 * that one group's tree again through GroupLoginProtocol.
	 */
	private static void refreshAfterOperation(ObjectManager m, int targetEnt) {
		m.getGroupBG().removeEnterpriseMembers(targetEnt);
		m.getAccountManager().setAdminCount(0);
		GroupLoginProtocol.sendRefreshGroup(targetEnt);
	}
}
