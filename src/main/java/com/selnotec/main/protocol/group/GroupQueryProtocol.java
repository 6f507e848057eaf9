/*
 * Queries a colleague group's name, members and admins under command 1849 and updates the group
 * object with the answers. Every request body is only the group id. sendAllMembers also packs a
 * requester code and an update flag into a parameter. The response handler decodes its command id
 * the same way to choose the next step: fetch roles and cards, resolve strangers or missing names,
 * or publish the member list.
 */
package com.selnotec.main.protocol.group;

import android.text.TextUtils;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.net.CCProtocolHandler;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objects.DepartMember;
import com.selnotec.main.objects.FriendEntry;
import com.selnotec.main.objmgr.ObjectManager;
import com.selnotec.main.objmgr.background.GroupInfoBackground;
import com.selnotec.main.protocol.ContactQueryProtocol;
import com.selnotec.main.protocol.NickNameQuery;
import com.selnotec.main.protocol.RequestProtocol;

import java.util.ArrayList;
import java.util.List;

/*
 * 请求获取同事群群成员/管理员
 */
public class GroupQueryProtocol extends RequestProtocol {

	/**
	 * Written in every request body whatever the sub command, and kept on the shared instance
	 * until the next sender sets it.
	 */
	private int groupId = 0;

	public GroupQueryProtocol(CoService service) {
		super(1849, service);
	}

	public static void sendQueryMembers(CCProtocolHandler handler, int id) {
		GroupQueryProtocol protocol = (GroupQueryProtocol) handler.getCCProtocol(1849);
		protocol.groupId = id;
		protocol.sendCommand(2);
	}

	public static void sendQueryAllMembers(CoService service, int id, int to) {
		sendAllMembers(service, id, to, true);
	}

	/**
	 * 请求群成员/管理员
	 * @param id 群ID
     */
	public static void sendAllMembers(CoService service, int id, int to, boolean accept) {
		GroupQueryProtocol protocol = (GroupQueryProtocol) service.getProtocolHandler().getCCProtocol(1849);
		protocol.groupId = id;
		// The requester code goes above the low byte and the flag in bit 0. For example, to 2 with
		// accept true gives 2 << 8 | 1 = 513, and to 1 with false gives 256.
		int param = to << 8;
		param |= accept ? 1 : 0;
		AppLogger.logFatal("at~", "NsCoGroupQuery(sendNsCoGroupAllMember) : " + to + " , " + accept
				+ " , " + param);
		// Admins (3) are requested before members (1), both with the same parameter.
		protocol.sendCommandWithParam(3, param);
		protocol.sendCommandWithParam(1, param);
	}

	@Override
	public boolean writeCommandBody(int cmdID, WriteBuffer buffer) {
		buffer.writeInt(groupId);
		return true;
	}

	@Override
	public boolean onRespond(int cmdID, ReadBuffer buffer) {
		byte subId = buffer.readByte();
		AppLogger.logInfo("NsCoGroupQuery sub 0x" + subId + " , " + cmdID);

		ObjectManager objectManager = m_service.getObjectManager();
		GroupInfoBackground groupInfoBg = objectManager.getFileBG();

		switch (subId) {
			case 2: // group name
			{
				int groupID = buffer.readInt();
				String groupName = buffer.readUtf8String();
				// Member slot 0 is reset through removeGroup before the name is stored with
				// setName2.
				DepartMember departMember = objectManager.getCoGroup(groupID);
				departMember.removeGroup(0);
				departMember.setName2(groupName);
				m_service.sendPm(departMember);
				break;
			}

			case 1: // group members
			{
				int groupID = buffer.readInt();
				DepartMember departMember = objectManager.getCoGroup(groupID);
				departMember.removeGroup(0);
				int memberCnt = buffer.readShort();
				// Strangers are members other than the current user who are not friends. atList
				// collects members with an empty display name, without duplicates.
				List<Integer> strangers = new ArrayList<Integer>();
				UniqueList<Integer> atList = new UniqueList<Integer>();
				int userID = m_service.getSessionState().msgKey;
				for (int index = 0; index < memberCnt; index++) {
					int id = buffer.readInt(); // id
					departMember.addGroupMember(0, id);
					if (userID != id) {
						FriendEntry chatUser = objectManager.getAccount(id);
						if (chatUser.isFriend() == false) {
							strangers.add(id);
						}

						if (TextUtils.isEmpty(chatUser.getDisplayName())) {
							atList.add(id);
						}
					}

				}

				departMember.setComputed(true);
				// Decodes the packed parameter: 513 gives reqIndex 2 with update true, and 256
				// gives 1 with update false. Other indexes stop once the list is stored.
				int reqIndex = cmdID >> 8;
				boolean update = (cmdID & 0xFF) != 0;
				switch (reqIndex) {
					case 1:
						AppLogger.logVerbose("testCreateNormalGroup, NsCoGroupQuery, 0x1, size=" + memberCnt
								+ ", strangerSize= " + strangers.size() + ", groupType= " + departMember.getType()
								+ ", memberNum= " + departMember.getOrder());
						groupInfoBg.requestGroupRole(groupID, 3);
						groupInfoBg.requestMemberCard(groupID);
						// With no strangers, discussion details are sent at once. Otherwise the
						// stranger ids are looked up and the details are not sent here.
						if (strangers.isEmpty()) {
							groupInfoBg.sendDiscussionDetails(groupID, true);
							break;
						}
						ContactQueryProtocol.sendUidList(m_service.getProtocolHandler(), strangers);
						break;

					case 2:
						AppLogger.logInfo("at~", "NsCoGroupQuery(onRespond,QUERY_FOR_WHAT_SORT_MEMBER) : " + memberCnt
								+ " , " + atList.size());
						// If any member lacks a display name, names are queried for the at view
						// instead of the member list being sent now.
						if (atList.size() > 0) {
							NickNameQuery.queryAtView(ChatTarget.makeHashKey(3, groupID),
									update, atList);
						} else {
							groupInfoBg.sendGroupMembers(3, groupID, update);
						}
						break;

					default:
						break;
				}

			}
				break;
			case 3: // group admins
			{
				int groupID = buffer.readInt();
				DepartMember departMember = objectManager.getCoGroup(groupID);
				// Admins use slot 2 and members slot 0; each slot is reset before its ids are
				// added.
				departMember.removeGroup(2);
				int memberCnt = buffer.readShort();
				for (int index = 0; index < memberCnt; index++) {
					int id = buffer.readInt(); // id
					departMember.addGroupMember(2, id);
				}

				int reqIndex = cmdID >> 8;
				boolean update = (cmdID & 0xFF) != 0;
				switch (reqIndex) {
					// For requester 1, the group object is sent, then discussion details, roles
					// and member cards are requested. Requester 2 just publishes the member list
					// with the update flag.
					case 1:
						m_service.sendPm(departMember);
						AppLogger.logVerbose("testCreateNormalGroup, NsCoGroupQuery, 0x3, size=" + memberCnt
								+ ", strangerSize= " + memberCnt + ", groupType= " + departMember.getType()
								+ ", memberNum= " + departMember.getOrder());

						groupInfoBg.sendDiscussionDetails(groupID, true);
						groupInfoBg.requestGroupRole(groupID, 3);
						groupInfoBg.requestMemberCard(groupID);

						break;
					case 2:
						AppLogger.logInfo("at~","NsCoGroupQuery(onRespond,SUB_CO_GROUP_ADMIN," +
								" QUERY_FOR_WHAT_SORT_MEMBER) : " + memberCnt);
						groupInfoBg.sendGroupMembers(3, groupID, update);
						break;

					default:
						break;
				}

			}
			// Case 3 runs on into this default, which only breaks.
			default:
				break;
		}

		return true;
	}
}
