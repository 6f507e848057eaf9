/*
 * Requests the colleague-group tree from the server under command 920 and rebuilds local group
 * state from a series of sub-id responses. A request carries the account's admin count and a group
 * id. Responses then arrive as separate sub-messages that share state on this one instance. Sub 0
 * clears rootGroupIds and sub 6 appends root ids to it. Subs 1, 2, 4, 5 and 7 fill in members,
 * links, admin levels and flags. Sub 15 closes the batch: it computes the tree, drops chats of
 * groups no longer present and saves, and it only sees the root ids gathered since the last sub 0.
 */
package com.selnotec.main.protocol.group;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.net.CCProtocolHandler;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objects.DepartMember;
import com.selnotec.main.objects.DepartTree;
import com.selnotec.main.objects.ItemData;
import com.selnotec.main.objects.GroupDetail;
import com.selnotec.main.objmgr.GroupListManager;
import com.selnotec.main.objmgr.ObjectManager;
import com.selnotec.main.objmgr.SessionManager;
import com.selnotec.main.objmgr.background.CoGroupListBG;
import com.selnotec.main.processPM.ProcessPacket;
import com.selnotec.main.protocol.BaseProtocol;

import java.util.LinkedList;

/**
 * 协议类
 * 拉取同事群群信息(登录/刷新时)
 */
public class GroupLoginProtocol extends BaseProtocol {

	/**
	 * Written as the second int of each request. It stays on the shared instance between sends, so
	 * each static sender sets it first: sendRefresh writes 0 and sendRefreshGroup the given id.
	 */
	private int groupId = 0;

	/**
	 * Root group ids gathered from sub 6 between a sub 0 reset and the sub 15 save, where they are
	 * passed to replaceCoGroups.
	 */
	private LinkedList<Integer> rootGroupIds = null;

	public GroupLoginProtocol(CoService service){
		super(920, service);
		this.rootGroupIds = new LinkedList<Integer>();
	}

	/**
	 * Looks up the instance registered for 920 instead of creating one, so the group id set here
	 * is what onSend writes on this send.
	 */
	public static void sendRefresh(CCProtocolHandler protocolHandler) {
		GroupLoginProtocol protocol = (GroupLoginProtocol) protocolHandler.getCCProtocol(920);
		protocol.groupId = 0;
		protocol.send();
	}

	public static void sendRefreshGroup(int groupId) {
		CoService service = CoService.getInstance();

		GroupLoginProtocol protocol = (GroupLoginProtocol) service.getProtocolHandler().getCCProtocol(920);
		protocol.groupId = groupId;
		protocol.send();
	}

	@Override
	public boolean onSend(WriteBuffer buffer){
		// refresh runs before getAdminCount, so the count written is whatever refresh leaves. The
		// body is two ints: admin count, then group id.
		GroupListManager user = m_service.getObjectManager().getAccountManager();
		user.refresh();
		buffer.writeInt(user.getAdminCount());
		buffer.writeInt(groupId);
		return true;
	}

	@Override
	public boolean onRespond(int msgId, ReadBuffer buffer){
		byte subId = buffer.readByte();
		AppLogger.logDebug("department~", "NsCoGroupLogin : subID = " + subId);
		ObjectManager objectManager = m_service.getObjectManager();
		// Sub ids not handled below are ignored and nothing more is read from the buffer.
		switch (subId){
		default:
			break;
		// Start of a batch: root ids from any earlier batch are cleared so sub 6 entries do not
		// pile up, and the group background load state is set to 1.
		case 0:
			rootGroupIds.clear();
			objectManager.getGroupBG().setLoadState(1);
			break;
		case 15:
			// gid is fed into several account setters below; eid names an enterprise to notify at
			// the end, and 0 skips that notification.
			int gid = buffer.readInt();
			int eid = buffer.readInt();
			GroupListManager user = objectManager.getAccountManager();
			user.setTypeCount(gid);
			objectManager.replaceUserAndLoginData();
			AppLogger.logFatal("department~", "NsCoGroupLogin(onRespond) : end");
			DepartTree departTree = objectManager.getOfflineItem(1);
			departTree.computeTree();
			CoGroupListBG groupListBg = objectManager.getGroupBG();
			// Every group still in the computed tree is removed from this list by id, so what
			// remains are ids the background knew that the tree no longer holds. For example,
			// known {5, 8, 9} with tree groups {5, 9} leaves {8}, and only the chat for 8 is
			// removed below.
			LinkedList<Integer> groupIdList = groupListBg.getDepartGroupIds();
			int groupCnt = departTree.getGroupCount();
			int index = 0;
			while (index < groupCnt) {
				groupIdList.remove(Integer.valueOf(departTree.getGroup(index).getSetting1()));
				index++;
			}
			LinkedList<String> linkedList = new LinkedList<String>();
			// Each leftover id becomes a type-3 chat key, and the chats for those keys are then
			// removed.
			for (Integer id : groupIdList) {
				linkedList.add(ChatTarget.makeHashKey(3, id.intValue()));
			}
			for (String removedKey : linkedList) m_service.getChatMsgManager().removeChat(removedKey);
			groupListBg.markAllGroupsRead();
			HashList<String, String[]> groupInfoMap = new HashList<String, String[]>();
			int groupCount = departTree.getGroupCount();
			int f = 0;
			while (f < groupCount) {
				String key = ChatTarget.makeHashKey(3, departTree.getGroup(f).getSetting1());
				ChatTarget chatTarget = objectManager.getObjectByKey(key);
				String hashKey = String.valueOf(key);
				String[] strings = { chatTarget.getName(), String.valueOf(chatTarget.getId()) };
				groupInfoMap.putLast(hashKey, strings);
				f++;
			}
            if (groupInfoMap.size() > 0) {
                groupInfoMap.clear();
            }
			groupListBg.notifyAdminStatusAll();
			// When the online flag is set, it is cleared and the batch ends here, skipping every
			// save and update below.
			if (SessionManager.online) {
				AppLogger.logInfo("debugTest", "NsCoGroupLogin(isTreeStructureChangedFromRefreshMgr) : break");
				SessionManager.online = false;
				break;
			} else {
				// The member count is saved, set to gid for replaceUserAndLoginData and
				// replaceCoGroups, then restored. Those two calls see gid while the stored count
				// ends as it was.
				int count = user.getMemberCount();
				user.setGroupIndex(gid);
				user.setMemberCount(gid);
				objectManager.replaceUserAndLoginData();
				objectManager.replaceCoGroups(this.rootGroupIds);
				user.setMemberCount(count);
				objectManager.replaceAllEnterprises();
				groupListBg.sendGroupListUpdate();
				if (eid != 0) {
					groupListBg.notifyEnterpriseCoGroups(eid);
				}
				break;
			}
		// Each entry is operation, group, parent and rank. Operation 1 links the group under the
		// parent and records the enterprise and rank. Any other value unlinks the group from its
		// recorded parent and sets its parent links to -1.
		case 2:
			int relationEnterpriseId = buffer.readInt();
			int relationSize = buffer.readShort();
			for (int i = 0; i < relationSize; i++) {
				byte operation = buffer.readByte();
				int groupId = buffer.readInt();
				int parentId = buffer.readInt();
				int treeRank = buffer.readShort();
				if(operation == 1){
					DepartMember parentMember = objectManager.getCoGroup(parentId);
					DepartMember childGroup = objectManager.getCoGroup(groupId);
					parentMember.addChildId(groupId);
					childGroup.setSiblingId(parentId);
					childGroup.setLeaderId(parentId);
					childGroup.setTreeRank(treeRank);
					childGroup.setParentId(relationEnterpriseId);
					objectManager.putPidMapping(groupId, parentId);
				}
				else {
					DepartMember departMember = objectManager.getCoGroup(groupId);
					int oldParentId = departMember.getSiblingId();
					// For a recorded parent of -1 (what the unlink sets) or -2, no parent is
					// looked up and no child list is changed.
					if (oldParentId != -2 && oldParentId != -1) {
						DepartMember parentMember = objectManager.getCoGroup(oldParentId);
						parentMember.removeChildId(groupId);
						parentMember.removeSortedChildId(groupId);
					}
					departMember.setSiblingId(-1);
					departMember.setLeaderId(-1);
					objectManager.removePidMapping(groupId);
				}
			}
			break;
		// Admin list for one enterprise: each account gets that enterprise as parent and a level
		// converted by toProtocolType, and is added to the account manager.
		case 4:
			int enterprise = buffer.readInt();
			int len = buffer.readShort();
			AppLogger.logFatal("department~", "NsCoGroupLogin, rec, 0x4, size=" + len);
			for(int i = 0; i < len;i ++){
				int accountId = buffer.readInt();
				byte adminLevel = buffer.readByte();
				DepartMember coGroup = objectManager.getCoGroup(accountId);
				coGroup.setParentId(enterprise);
				coGroup.setLevel(DepartMember.toProtocolType(adminLevel));
				GroupListManager accountManager = objectManager.getAccountManager();
				accountManager.addGroup(accountId);
			}
			break;
		// Members of one enterprise. Each entry is member id, parent department, name, a skipped
		// byte and a rank. A parent of 0 marks a root group: its rank comes instead from the login
		// user's item count for the enterprise, and its subtree size starts at 1. Every member is
		// added to the offline tree and the member-to-parent map. The login user's items are
		// cleared only when the count was above 0.
		case 1:
			int enterpriseId = buffer.readInt();
			int memberSize = buffer.readShort();
			if (memberSize > 0) {
				DepartTree enterpriseTree = objectManager.getOfflineItem(1);
				GroupDetail loginUser = m_service.getCurrentUser();
				HashList<Integer, ItemData> nsGroupInfos = loginUser.getItems();
				for(int i = 0;i<memberSize;i++){
					int memberId = buffer.readInt();
					int dep = buffer.readInt();
					String displayName = buffer.readUtf8String();
					// Read only to move past it; its value is not used.
					buffer.readByte();
					int id = buffer.readShort();
					DepartMember coGroup = objectManager.getCoGroup(memberId);
					coGroup.setSiblingId(dep);
					coGroup.setLeaderId(dep);
					coGroup.setName(displayName);
					coGroup.setParentId(enterpriseId);
					objectManager.getCoGroup(dep).addChildId(memberId);
					if(dep == 0){
						int treeRank = loginUser.getItemCount(enterpriseId);
						AppLogger.logFatal("department~", "NsCoGroupLogin(root group) : "+enterpriseId+" , "+treeRank);
						coGroup.setTreeRank(treeRank);
						coGroup.setSubtreeSize(1);
					}
					else {
						coGroup.setTreeRank(id);
					}
					enterpriseTree.addGroup(memberId);
					objectManager.putPidMapping(memberId,dep);
				}
				nsGroupInfos.clear();
			}
			break;
		case 6:
			// The count is one unsigned byte, so at most 255 entries are read. The third int is
			// stored as the enterprise admin id.
			int nsGroupSize = buffer.readByte() & 0xFF;
			for (int j = 0; j < nsGroupSize; j++) {
				int nsId = buffer.readInt();
				rootGroupIds.add(nsId);
				int orgId = buffer.readInt();
				int nsClientUnReadLayer = buffer.readInt();
				objectManager.getEnterprise(nsId).setAdminId(nsClientUnReadLayer);
				AppLogger.logInfo("department~","respond0x398 0x6，root group id: " + nsId + " , " + orgId +
						"admin id: " + nsClientUnReadLayer);
			}
			break;
		case 7:
			// Unsigned byte count, at most 255 groups. Each group carries a short-counted list of
			// frozen members.
			int frozenGroupSize = buffer.readByte() & 0xFF;
			for (int j = 0; j < frozenGroupSize; j++) {
				int coGroupId = buffer.readInt();
				int frozenSize = buffer.readShort();
				for (int k = 0; k < frozenSize; k++) {
					int frozenMember = buffer.readInt();
					// Each frozen member is marked hidden and given the group id read before its
					// list as parent.
					DepartMember coGroup = objectManager.getCoGroup(frozenMember);
					coGroup.setHidden(true);
					coGroup.setParentId(coGroupId);
					AppLogger.logInfo("department~","respond0x398 0x7，coGroup "+ coGroupId +" , " +
							frozenMember + "set to freeze");
				}
			}
			break;
		// Member flags for one group, read as account, rank byte and an identity int. A process
		// packet 54 carrying the group id is sent once every entry is read.
		case 5:
			int groupAccount = buffer.readInt();
			int groupInfo = buffer.readShort();
			for(int i = 0;i<groupInfo;i++){
				int accountId = buffer.readInt();
				byte subID = buffer.readByte();
				int identity = buffer.readInt();
				DepartMember departMember = objectManager.getCoGroup(accountId);
				departMember.setParentId(groupAccount);
				departMember.setRank(subID);
				departMember.setExtra(identity);
				// Bit 0 of identity sets hidden and bit 1 sets manager. So 3 gives hidden and
				// manager, 2 gives manager only, and 0 clears both.
				departMember.setHidden((byte) (identity >> 0 & 1) == 1);
				departMember.setManager((byte) (identity >> 1 & 1) == 1);
			}
			ProcessPacket pPacket = ProcessPacket.createMemberQuery(54);
			pPacket.setParam1(groupAccount);
			m_service.sendPm(pPacket);
			break;
		}
		return true;
	}
}
