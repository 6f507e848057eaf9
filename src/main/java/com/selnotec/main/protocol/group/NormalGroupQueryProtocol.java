/*
 * Queries one normal group's settings, member lists, member remarks or a single membership, and
 * routes each reply by its first byte. The static senders set groupId, and memberId for sub 6, on
 * the handler's instance and send a sub-command. The member and admin queries also pass a
 * parameter built by encodeSubCode: the high bits hold what the result is wanted for and the low
 * bit a sort flag. When the reply arrives, splitSubCode decodes that parameter to choose the
 * follow-up. Each respond method updates the GroupInfo2 in the object manager, then asks the group
 * background to publish or request more.
 */
package com.selnotec.main.protocol.group;

import android.text.TextUtils;

import com.selnotec.main.core.CoService;
import com.selnotec.main.environment.SpecialGroupPrefs;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.net.CCProtocolHandler;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objects.FriendEntry;
import com.selnotec.main.objects.GroupInfo2;
import com.selnotec.main.objmgr.ObjectManager;
import com.selnotec.main.objmgr.background.GroupInfoBackground;
import com.selnotec.main.processPM.ProcessPacket;
import com.selnotec.main.protocol.ContactQueryProtocol;
import com.selnotec.main.protocol.NickNameQuery;
import com.selnotec.main.protocol.RequestProtocol;

import java.util.ArrayList;
import java.util.List;

public class NormalGroupQueryProtocol extends RequestProtocol {

	private int groupId = 0;
	/**
	 * This is written only for sub-command 6, by writeCommandBody.
	 */
	private int memberId = 0;

	public NormalGroupQueryProtocol(CoService service) {
		super(1856, service);
	}

	public static void queryGroupDetail(CCProtocolHandler pbHandler, int groupId) {
		NormalGroupQueryProtocol ccProtocol = (NormalGroupQueryProtocol) pbHandler
				.getCCProtocol(1856);
		ccProtocol.groupId = groupId;

		ccProtocol.sendCommand(0x0002);
	}

	public static void queryAllMembers(CoService service, int groupId, int type) {
		// This always asks for the list sorted by group nickname.
		NormalGroupQueryProtocol.queryMembersSorted(service, groupId, type, true);
	}

	public static void queryMembersSorted(CoService service, int groupId, int type, boolean sortByGroupNick) {
		NormalGroupQueryProtocol ccProtocol = (NormalGroupQueryProtocol) service.getProtocolHandler()
				.getCCProtocol(1856);
		ccProtocol.groupId = groupId;
		// For example, type 2 with sortByGroupNick true gives (2 << 8) | 1 = 513.
		final int param = encodeSubCode(type, sortByGroupNick);
		AppLogger.logFatal("at~", "NsNormalGroupQuery(sendNsNorGroupAllMember) : " + type + " , " + sortByGroupNick + " , " + param);
		// The admin list (3) and the full member list (1) are both sent with the same param, so
		// each reply reaches the same follow-up branch in its handler.
		ccProtocol.sendCommandWithParam(3, param);
		ccProtocol.sendCommandWithParam(1, param);
	}

	public static void queryAdminMembers(int groupId) {
		NormalGroupQueryProtocol ccProtocol = (NormalGroupQueryProtocol) CoService.getInstance()
				.getProtocolHandler().getCCProtocol(1856);
		ccProtocol.groupId = groupId;
		// Purpose 3 with the flag set encodes to 769; respondAdminMembers answers purpose 3 by
		// refreshing the group card.
		final int param = encodeSubCode(3, true);
		ccProtocol.sendCommandWithParam(3, param);
	}

	public static void queryMemberRemarks(int groupId) {
		NormalGroupQueryProtocol ccProtocol = (NormalGroupQueryProtocol) CoService.getInstance()
				.getProtocolHandler().getCCProtocol(1856);
		ccProtocol.groupId = groupId;
		ccProtocol.sendCommand(5);
	}

	public static void queryMemberInGroup(int groupId, int memberId) {
		NormalGroupQueryProtocol ccProtocol = (NormalGroupQueryProtocol) CoService.getInstance()
				.getProtocolHandler().getCCProtocol(1856);
		ccProtocol.groupId = groupId;
		ccProtocol.memberId = memberId;
		ccProtocol.sendCommand(6);
	}

	@Override
	public boolean writeCommandBody(int subParam, WriteBuffer wb) {
		// Every sub-command sends the group id; only sub 6 appends the member id.
		wb.writeInt(groupId);
		if(subParam == 6){
			wb.writeInt(memberId);
		}
		return true;
	}
	
	// high byte: purpose of the query, low byte: sort flag
	private static int [] splitSubCode(int param){
		int [] values = new int[2];
		// For example, 513 splits into 2 and 1. A non-negative position from encodeSubCode
		// round-trips exactly.
		values[0] = param >> 8;
		values[1] = param & 0xFF;
		return values;
	}

	@Override
	public boolean onRespond(int subParam, ReadBuffer rb) {
		// The reply's own sub byte selects the handler, while subParam is the value given when
		// sending; handlers 1 and 3 decode it. Unknown sub bytes are ignored, and true is returned
		// on every path.
		byte sub = rb.readByte();
		AppLogger.logInfo("NsNormalGroupQuery sub 0x= "+ sub + " , " + subParam);
		switch(sub){
		case 0x01:
			respondAllMembers(subParam, rb);
			break;
		case 0x02:
			respondGroupSettings(rb);
			break;
		case 0x03:
			respondAdminMembers(subParam, rb);
			break;
		case 0x05:
			respondMemberRemarks(rb);
			break;
		case 0x06:
			respondMemberInGroup(rb);
			break;
		}
		return true;
	}

	private void respondAllMembers(int subParam, ReadBuffer rb) {
		ObjectManager objMgr = m_service.getObjectManager();
		GroupInfoBackground groupBG = objMgr.getFileBG();

		int id = rb.readInt();
		GroupInfo2 group = objMgr.getNorGroup(id);
		group.removeMemberGroup(0);//clear normal members:
		
		// The member slot 0 is emptied above and then refilled entirely from this reply.
		int len = rb.readShort();

		List<Integer> arStrangers = new ArrayList<Integer>();
		UniqueList<Integer> sortInUids = new UniqueList<Integer>();
		int myUid = m_service.getSessionState().msgKey;
		for (int i = 0; i < len; ++i) {
			int uId = rb.readInt();
			group.addMember(0, uId);
			// Every member other than the current user is checked for unread state and a missing
			// nickname.
			if (myUid != uId) {
				// The current user, identified by msgKey, is skipped. Other members who are not
				// friends go to arStrangers, and those with an empty nickname go to sortInUids.
				FriendEntry user = objMgr.getAccount(uId);
				if (!user.isFriend()) {
					arStrangers.add(uId);
				}
				if (TextUtils.isEmpty(user.getNickname())) {
					sortInUids.add(uId);
				}
			}
		}
		
		group.setMemberListUpdated(true);
		final int[] values = splitSubCode(subParam);
		boolean sortByNick = values[1] != 0;
		// For purpose 1, roles are requested, then details are sent at once only if there are no
		// strangers; otherwise the stranger uids are queried first. For purpose 2, missing
		// nicknames are looked up with the sort flag, or the sorted list is sent directly. Any
		// other purpose only marks the list updated.
		switch(values[0]){
			default:
				break;
			case 1:
				groupBG.requestGroupRole(id, 1);
				groupBG.requestMemberRole(id);
				
				AppLogger.logVerbose("testCreateNormalGroup, NsNormalGroupQuery, 0x1, size="+len+", strangerSize= "
						+ (arStrangers.size())+", groupType= "+group.getDataType()+", memberNum= "+group.getRank2());
				if (arStrangers.isEmpty()) {
					groupBG.sendGroupDetails(id, true);
				} else {
					ContactQueryProtocol.sendUidList(m_service
							.getProtocolHandler(), arStrangers);
				}
				break;
			case 2:
				AppLogger.logInfo("at~", "NsNormalGroupQuery(onRespond,SUB_GROUP_MEMBER, QUERY_FOR_WHAT_SORT_MEMBER) : " + len + " , " + sortInUids.size());
				if (sortInUids.size() > 0) {
					NickNameQuery.queryAtView(ChatTarget.makeHashKey(
							1, id), sortByNick,
							sortInUids);
				} else {
					groupBG.sendGroupMembers(1, id, sortByNick);
				}
				break;
		}
	}
	
	private void respondGroupSettings(ReadBuffer rb){
		int groupId = rb.readInt();
		String groupName = rb.readUtf8String();
		String groupBulletin = rb.readUtf8String();
		// This value is stored as the group's last sequence, not as a time.
		int timeStamp = rb.readInt();
		byte pendingMessage = rb.readByte();
		byte isChatLocked = rb.readByte();
		int reason = rb.readInt();
		String msgOnReason = rb.readUtf8String();
		// These four flags are true when their byte is 0x00, unlike the later flags, which are
		// true on 0x01.
		boolean notHindrance = rb.readByte() == 0x00;//reversed
		boolean muteAlert =  rb.readByte() == 0x00;//reversed
		boolean isSaveAddList = rb.readByte() == 0x00;//reversed
		boolean mustViewInGroup = rb.readByte() == 0x00;//reversed
		boolean isHiddenGroup = (rb.readByte() == 0x01);
		byte type = rb.readByte();
		String groupNickName = rb.readUtf8String();
		
		boolean isNotTop = (rb.readByte() == 0x01) ;
		boolean isPopGroup = (rb.readByte() == 0x01);
		boolean isSecretGroup = (rb.readByte() == 0x01);

		// Every field is read before the group is modified, so the reply is consumed fully in wire
		// order.
		boolean hasResidedUsers = (rb.readByte() == 0x01);
		
		GroupInfo2 group = m_service.getObjectManager().getNorGroup(groupId);
		group.setName(groupName);
		group.setNotice(groupBulletin);
		group.setUnread(pendingMessage);
		group.setLocked(isChatLocked != 0);
		group.setLastSeq(timeStamp);
		group.setDataType(type);
		group.setSelectedIndex2(reason);
		group.setQuiet(notHindrance);
		group.setMuteAlert(muteAlert);
		group.setEnabled(isSaveAddList);
		group.setMarked(mustViewInGroup);
		group.setHidden(isHiddenGroup); 
		group.resolveField(m_service.getSessionState().msgKey, groupNickName);
		group.setSticky(isNotTop);
		group.setFavorite(isPopGroup);
		group.setVisible(isSecretGroup);
		// A reason of 2 leaves enterprises untouched; any other value selects the enterprise that
		// gets msgOnReason as its name.
		if(reason != 2)
			m_service.getObjectManager().getEnterprise(reason).setName(msgOnReason);
		
		GroupInfoBackground groupBG = m_service.getObjectManager().getFileBG();
		groupBG.sendGroupDetails(groupId, true);
		groupBG.sendGroupInfo(group, true);
		
		// The background packets are sent first, then the group is replaced in the object manager
		// and published itself.
		m_service.getObjectManager().replaceNorGroup(groupId);
		
		m_service.sendPm(group);
	}

	private void respondAdminMembers(int subParam, ReadBuffer rb) {
		ObjectManager objMgr = m_service.getObjectManager();
		GroupInfoBackground groupBG = objMgr.getFileBG();

		int id = rb.readInt();
		GroupInfo2 group = objMgr.getNorGroup(id);
		// Slot 2 is rebuilt: the group's level is added first when it is non-zero, then every id
		// from the reply follows.
		group.removeMemberGroup(2);
		if(group.getLevel() != 0){
			group.addMember(2, group.getLevel());
		}
		int len = rb.readShort();
		AppLogger.logVerbose("NsNorGroupQuery, 0x3, size=" + len);
		for (int i = 0; i < len; ++i) {
			group.addMember(2, rb.readInt());
		}
		
		final int[] values = splitSubCode(subParam);

		SpecialGroupPrefs prefs = SpecialGroupPrefs.getInstance(m_service.getApplicationContext());
		// The manager flag for the current user is recomputed from the rebuilt list before any
		// follow-up runs.
		prefs.updateManagerFlag(group, m_service.getCurrentUser().getId());
		// Purpose 1 requests roles and republishes the group, purpose 2 sends the member list with
		// the decoded sort flag, and purpose 3 refreshes the card. Other purposes do nothing
		// further.
		switch(values[0]){
			case 1:
				AppLogger.logVerbose("testCreateNormalGroup, NsNorGroupQuery, 0x3, size="+len+", groupType= "+group.getDataType()+", memberNum= "+group.getRank2());
				groupBG.requestGroupRole(id, 1);
				groupBG.requestMemberRole(id);
				m_service.sendPm(objMgr.getNorGroup(id));
				break;
			case 2:
				AppLogger.logInfo("at~", "NsNormalGroupQuery(onRespond,SUB_GROUP_ADMIN, QUERY_FOR_WHAT_SORT_MEMBER) : " + len);
				groupBG.sendGroupMembers(1, id, values[1] != 0);
				break;
			case 3:
				groupBG.refreshCard(id, false);
				break;
		}
	}

	private void respondMemberRemarks(ReadBuffer rb) {
		int gId = rb.readInt();
		int len = rb.readShort();
		GroupInfo2 group = m_service.getObjectManager().getNorGroup(gId);
		AppLogger.logFatal("debugTest", "NsNormalGroupQuery(respondGroupMemberRemark)" + gId + " , " + len);
		// Nicknames are cleared first, so the reply replaces them rather than merging; each uid
		// and name pair goes through resolveField.
		group.clearNicknames();
		for (int i = 0; i < len; ++i) {
			int uid = rb.readInt();
			String name = rb.readUtf8String();
			group.resolveField(uid, name);
		}
		m_service.getObjectManager().getFileBG().refreshMemberList(gId, false);
	}

	private void respondMemberInGroup(ReadBuffer rb) {
		int gId = rb.readInt();
		int uId = rb.readInt();
		byte exists = rb.readByte();

		AppLogger.logInfo("debugTest", "NsNormalGroupQuery,respondQueryMemberIsInGroup, " + gId + " , " + uId + " , " + exists);
		// The answer is published as a type 48 packet carrying the group id, the user id and
		// whether the exists byte was non-zero.
		ProcessPacket pp = ProcessPacket.createRequestTypeOne(48);
		pp.setParam1(gId);
		pp.setValue57(0, uId);
		pp.setFlag41(exists != 0x00);
		m_service.sendPm(pp);
	}
	
	private static int encodeSubCode(int position, boolean positive){
		// Position 3 with positive true gives 768 | 1 = 769; with false it gives 768.
		int value = position << 8;
		return value | (positive ? 1 : 0);
	}
}
