/*
 * Routes foreground requests about groups, company departments and contacts to the server, and
 * answers the foreground with packets built from cached group objects. One listener, registered
 * for handler id 11, decodes each message into a ProcessPacket and switches on its sub-command;
 * most branches either call a protocol sender or build and send a reply packet through the
 * service. Sub-commands 7 and 28 store the group type, gid and list mode in fields, and the detail
 * builders read those fields later. Settings changes re-send every cached group field with just
 * one value replaced.
 */
package com.selnotec.main.objmgr.background;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.yun.qiao.iminc.R;
import com.selnotec.main.core.CoService;
import com.selnotec.main.core.NotifyRouter;
import com.selnotec.main.environment.GroupViewPrefs;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.objmgr.GroupListManager;
import com.selnotec.main.objmgr.ObjectManager;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objects.DepartMember;
import com.selnotec.main.objects.DiscussionGroup;
import com.selnotec.main.objects.FriendEntry;
import com.selnotec.main.objects.GroupInfo2;
import com.selnotec.main.objects.MemberGroup;
import com.selnotec.main.processPM.ProcessPacket;
import com.selnotec.main.processPM.StaffManageMessage;
import com.selnotec.main.protocol.BanGroupMemberProtocol;
import com.selnotec.main.protocol.ChatFlagsProtocol;
import com.selnotec.main.protocol.CompanyContactUidsProtocol;
import com.selnotec.main.protocol.FindFriendProtocol;
import com.selnotec.main.protocol.FullNetChatRecordSender;
import com.selnotec.main.protocol.GetJobListProtocol;
import com.selnotec.main.protocol.GetUserInfoProtocol;
import com.selnotec.main.protocol.GroupBanProtocol;
import com.selnotec.main.protocol.SearchRecordsProtocol;
import com.selnotec.main.protocol.group.CoGroupInfoProtocol;
import com.selnotec.main.protocol.group.DisGroupMemberOrder;
import com.selnotec.main.protocol.group.DisGroupMemberQuery;
import com.selnotec.main.protocol.group.DisGroupSetHint;
import com.selnotec.main.protocol.group.GroupMemberIdsProtocol;
import com.selnotec.main.protocol.group.GroupMemberManage;
import com.selnotec.main.protocol.group.GroupModInfoProtocol;
import com.selnotec.main.protocol.group.GroupMsgFlagProtocol;
import com.selnotec.main.protocol.group.GroupOperateProtocol;
import com.selnotec.main.protocol.group.GroupOperateProtocol2;
import com.selnotec.main.protocol.group.GroupQueryProtocol;
import com.selnotec.main.protocol.group.NormalGroupQueryProtocol;

import java.util.ArrayList;
import java.util.LinkedList;

public class GroupInfoBackground extends BackgroundBase {

	/**
	 * Taken from flag7 of sub-command 7. When true, the detail packets carry the whole member map
	 * through setRecordMap instead of a flat id list.
	 */
	private boolean useAlternateList = false;
	/**
	 * Last group type received from sub-command 7 or 28, starting at 1. It is exposed through
	 * getGroupType.
	 */
	private int groupType = 1;
	/**
	 * Gid last opened through sub-command 7; it keeps its starting value until that first request
	 * arrives.
	 */
	private int currentGid = -999999;

	// 获取最新的关键岗位列表
	private HashList<Integer, String> fgJobList = null;

	/**
	 * The same service passed to the base class, kept here to register the handler, reach the
	 * object manager and send packets.
	 */
	private CoService service;

	/**
	 * Empties the job list but keeps the instance, so getFgJobList goes on returning the same
	 * object afterwards.
	 */
	@Override
	public void clean() {
		if (fgJobList != null) {
			fgJobList.clear();
		}
	}

	public GroupInfoBackground(CoService service) {
		super(service);
		this.service = service;
	}

	/**
	 * Registers one listener for handler id 11. Each message's Bundle is turned back into a
	 * ProcessPacket and dispatched on its sub-command; sub-commands with no case are ignored.
	 */
	@Override
	public void registerActivityMsgHandlers() {
		service.registerHandler(11, new NotifyRouter.NotifyListener() {

			@Override
			public void onMessage(Message msg) {
				Bundle bData = msg.getData();
				ProcessPacket pm = ProcessPacket.fromBundle(bData);
				switch (pm.getSubCMD()) {
				// Type 3 goes through CoGroupInfoProtocol with the company id from value44(0).
				// Type 1 re-sends the full cached info of the normal group with the reason text in
				// the announcement slot. Any other type sends nothing.
				case 1:
					int join_gid = pm.getParam1();
					String reason = pm.getText6();
					int join_type = pm.getType();
					if (join_type == 3) {
						CoGroupInfoProtocol.sendCoGroupInfo(service, pm.getValue44(0), join_gid, reason);
					} else if (join_type == 1) {
						GroupInfo2 joinGroup = service.getObjectManager().getNorGroup(join_gid);
						GroupModInfoProtocol.sendGroupInfo(join_gid, joinGroup.getName(), joinGroup.getUnread(),
								joinGroup.getLastSeq(), reason, joinGroup.getMuteAlert(), joinGroup.getHidden(), 0,
								joinGroup.getLocked(), joinGroup.getMarked(), joinGroup.getEnabled(),
								joinGroup.getRemark(), joinGroup.isBlocked(), joinGroup.getArchived(),
								joinGroup.getDeleted());
					}
					break;
				// Param1 is the target id and param2 the new value. Type 3 uses
				// GroupMsgFlagProtocol, type 1 uses GroupModInfoProtocol and type 2 uses
				// DisGroupSetHint.
				case 3:
					AppLogger.logDebug("CoGroupInfoBG收到前台PM，SUB_MODIFY_MSG_HINT");
					int set_msg_type = pm.getType();
					int set_msg_id = pm.getParam1();
					int set_msg_val = pm.getParam2();
					if (set_msg_type == 3) {
						GroupMsgFlagProtocol.sendModFlag(service.getProtocolHandler(), set_msg_id, set_msg_val);
					} else if (set_msg_type == 1) {
						GroupModInfoProtocol.sendMsgFlag(service.getProtocolHandler(), set_msg_id, set_msg_val);
					} else if (set_msg_type == 2) {
						DisGroupSetHint.sendSetHint(service, set_msg_id, set_msg_val);
					}
					break;
				case 5:
					requestMemberRole(pm.getParam1());
					break;
				case 6:
					requestMemberCard(pm.getParam1());
					break;
				// The fields are stored before the detail builders run, because
				// sendDiscussionDetails and sendGroupDetails read useAlternateList. The cached
				// data is answered first with OL false, and then the server is queried for fresh
				// data. Types other than 1 and 3 only update the fields.
				case 7:
					groupType = pm.getType();
					int gid = pm.getParam1();
					useAlternateList = pm.isFlag7();
					currentGid = gid;
					if (groupType == 3) {
						sendDiscussionDetails(gid, false);
						requestMemberList(gid);
					} else if (groupType == 1) {
						sendGroupDetails(gid, false);// 初始
						refreshGroupInfo(gid);
					}
					break;
				case 11:
					AppLogger.logDebug("CoGroupInfoBG收到前台PM，SUB_APPLY_FOR_COGROUP");
					int apply_gid = pm.getParam1();
					int apply_type = pm.getType();
					String apply = pm.getText24();
					if (apply_type == 1) {
						GroupMemberManage.sendSetGroupNote(service, apply_gid, apply);
					}
					break;
				case 13:
					int query_type = pm.getType();
					int query_gid = pm.getParam1();
					if (query_type == 1) {
						FindFriendProtocol.sendGroupQuery(service, query_gid);
					}
					break;
				// Sub-commands 14 and 15 both refresh the push object for company value44(0) with
				// true as the first argument; 16 passes false.
				case 14:
					service.getObjectManager().getPushBG().obtainObject(pm.getValue44(0))
							.refreshAll(true, pm.isFlag41());
					break;
				case 15:
					service.getObjectManager().getPushBG().obtainObject(pm.getValue44(0))
							.refreshAll(true, pm.isFlag41());
					break;
				case 16:
					service.getObjectManager().getPushBG().obtainObject(pm.getValue44(0))
							.refreshAll(false, pm.isFlag41());
					break;
				// The cached push data for the company is reset before every contact uid is
				// requested again.
				case 30:
					service.getObjectManager().getPushBG().obtainObject(pm.getValue44(0)).resetData();
					CompanyContactUidsProtocol.requestAllContacts(pm.getValue44(0));
					break;
				// One kick request is sent for each id, so an empty id list sends nothing.
				case 17:
					int rm_member_gid = pm.getParam1();
					int[] rm_member_ids = pm.getIdList();
					for (int id : rm_member_ids) {
						GroupMemberManage.sendKickMember(service, rm_member_gid, id);
					}
					break;
				// Every id in the list gets the same member type, taken from value29.
				case 18:
					int set_gid = pm.getParam1();
					int[] set_ids = pm.getIdList();
					int set_type = pm.getValue29();
					for (int id : set_ids) {
						GroupMemberManage.sendSetMemberType(service, set_gid, id, set_type);
					}
					break;
				case 19:
					int check_gid = pm.getParam1();
					if (pm.getType() == 1) {
						FindFriendProtocol.sendMemberQuery(service, check_gid);
					}
					break;
				// Replies at once with the cached flags under sub-command 20 and then asks the
				// server for the group detail. sendGroupInfoEx builds its replies under the same
				// sub-command.
				case 20:
					int info_gid = pm.getParam1();
					GroupInfo2 infoGroup = service.getObjectManager().getNorGroup(info_gid);
					ProcessPacket info = ProcessPacket.createRequestTypeOne(20);
					info.setParam1(info_gid);
					info.setFlag51(infoGroup.getHidden());
					info.setFlag59(infoGroup.getLocked());
					info.setValue33(infoGroup.getLastSeq());
					info.setValue32(infoGroup.getUnread());
					info.setFlag34(infoGroup.getMuteAlert());
					info.setByte13(infoGroup.getDataType());
					info.setText25(infoGroup.getName());
					info.setFlag61(infoGroup.getMarked());
					info.setFlag85(infoGroup.getFavorite());
					info.setFlag86(infoGroup.isBlocked());
					info.setFlag87(infoGroup.getArchived());
					info.setFlag88(infoGroup.getDeleted());
					service.sendPm(info);
					NormalGroupQueryProtocol.queryGroupDetail(service.getProtocolHandler(), info_gid);
					break;
				case 21:
					int verify_gid = pm.getParam1();
					int verify_mode = pm.getValue33();
					GroupModInfoProtocol.sendVerifyMode(service.getProtocolHandler(), verify_gid, verify_mode);
					break;
				// Sub-commands 22, 23, 38, 39, 45, 49, 52, 59, 60 and 61 each change one group
				// setting; sendGroupInfoUpdate fills in every other field from the cache.
				case 22:
					sendGroupInfoUpdate(pm, 22);
					break;
				case 23:
					sendGroupInfoUpdate(pm, 23);
					break;
				case 24:
					int dismissGid = pm.getParam1();
					GroupOperateProtocol2.sendDismissGroup(service, dismissGid);
					break;
				case 25:
					int transferGid = pm.getParam1();
					int transferUid = pm.getValue35();
					GroupOperateProtocol2.sendTransferGroup(service, transferGid, transferUid);
					break;
				case 26:
					int quit_gid = pm.getParam1();
					GroupMemberManage.sendQuitGroup(service, quit_gid);
					break;
				// groupType is overwritten before the role request is built. Type 3 then asks for
				// the company member list and type 1 refreshes the normal group. For other types
				// requestGroupRole sends nothing.
				case 28:
					int role_gid = pm.getParam1();
					groupType = pm.getType();
					requestGroupRole(role_gid, groupType);
					if (groupType == 3) {
						requestMemberList(role_gid);
					} else if (groupType == 1) {
						refreshGroupInfo(role_gid);
					}
					break;
				case 31:
					GroupOperateProtocol.sendMoveGroup(pm.getParam1(), pm.getParam2());
					break;
				case 32:
					AppLogger.logFatal("department~", "CoGroupInfoBG(onActivityMsg) : " + pm.getValue44(0));
					GroupOperateProtocol.sendRenameGroup(pm.getParam1(), pm.getText25());
					break;
				case 33:
					GroupOperateProtocol.sendDeleteGroup(pm.getParam1());
					break;
				case 34:
					GroupOperateProtocol.sendAddGroup(pm.getText25(), pm.getTargetId(), pm.getText40());
					break;
				// Value42 gives the count and value43(i) the uid at index i. A count of 0 sends an
				// empty list.
				case 35:
					ArrayList<Integer> uids = new ArrayList<>();
					int idCount = pm.getValue42();
					for (int i = 0; i < idCount; i++) {
						uids.add(i, pm.getValue43(i));
					}
					GetUserInfoProtocol.requestUserList(service, uids);
					break;
				// The cached members are sent first through sendGroupMembers, then the matching
				// server query runs with the same OL flag. Group types outside 1 to 3 get neither
				// a reply nor a query.
				case 36:
					int group_type = pm.getType();
					int group_gid = pm.getParam1();
					boolean OL = pm.isFlag41();
					sendGroupMembers(group_type, group_gid, OL);
					switch (group_type) {
					case 1:
						NormalGroupQueryProtocol.queryMembersSorted(service, group_gid, 2, OL);
						break;
					case 2:
						DisGroupMemberQuery.sendQueryFlagged(service, group_gid, 2, OL);
						break;
					case 3:
						GroupQueryProtocol.sendAllMembers(service, group_gid, 2, OL);
						break;
					}// switch
					break;
				case 37:
				case 55:
					ChatFlagsProtocol.sendFlags(service, pm.getParam1(), pm.getValue47());
					break;
				case 38:
					sendGroupInfoUpdate(pm, 38);
					break;
				case 39:
					sendGroupInfoUpdate(pm, pm.getSubCMD());
					break;
				case 40:
					AppLogger.logVerbose("ysz CoGroupInfoBG onActivityMsg SUB_GET_COMPANY_CONTACT_DEPART_FOR_SELECT ");
					service.getObjectManager().getPushBG().obtainObject(pm.getValue44(0)).refreshWithMode(false, pm.isFlag41(),
							false);
					break;
				// Sub-command 41 sets a remark on the uid in value57(0). Sub-command 42 sets it on
				// the logged-in user, using msgKey.
				case 41:
					GroupModInfoProtocol.sendRemark(pm.getParam1(), pm.getValue57(0), pm.getName58(0));
					break;
				case 42:
					GroupModInfoProtocol.sendRemark(pm.getParam1(), service.getSessionState().msgKey, pm.getName58(0));
					break;
				case 44:
					refreshMemberList(pm.getParam1(), true);
					break;
				case 45:
					sendGroupInfoUpdate(pm, 45);
					break;
				case 47:
					refreshCard(pm.getParam1(), true);
					break;
				case 48:
					NormalGroupQueryProtocol.queryMemberInGroup(pm.getParam1(), pm.getValue57(0));
					break;
				case 49:
					sendGroupInfoUpdate(pm, 49);
					break;
				case 50:
					sendPendingList(pm.getParam1(), true);
					break;
				case 51:
					int banGid = pm.getParam1();
					int banUid = pm.getValue57(0);
					boolean banFlag = pm.isFlag62(0);
					GroupBanProtocol.sendGroupBan(service.getSessionState().msgKey, banUid, banGid, banFlag);
					break;
				case 52:
					sendGroupInfoUpdate(pm, 52);
					break;
				// Lists the departments of company value44(0) that the account manager contains.
				// For each one it writes the name and a comma-separated path of ids from the root
				// down. For example, if group 7 has sibling 4 and group 4 has sibling 0, the path
				// is "4,7". Value66 carries the number of entries.
				case 53:
					ObjectManager mgr = service.getObjectManager();
					GroupListManager gm = mgr.getAccountManager();
					LinkedList<DepartMember> groups = mgr.getCoGroupList();
					ProcessPacket request = ProcessPacket.createMemberQuery(53);
					int cid = pm.getValue44(0);
					int count = 0;
					for (int i = 0; i < groups.size(); ++i) {
						DepartMember group = groups.get(i);
						if (cid != group.clearUnreadCount()) {
							continue;
						}
						if (gm.containsGroup(group.getId())) {
							request.setName65(count, group.getName());
							StringBuilder builder = new StringBuilder();
							builder.append(group.getId());
							// 向上拼接父级id，直到根
							while (group.getSiblingId() != -1 &&
									group.getSiblingId() != 0 &&
									group.getSiblingId() != -2) {
								builder.insert(0, ",");
								group = mgr.getCoGroup(group.getSiblingId());
								builder.insert(0, group.getId());
							}
							request.setName67(count, builder.toString());
							++count;
						}
					}
					request.setValue66(count);
					request.setValue44(0, cid);
					service.sendPm(request);
					break;
				case 56:
					SearchRecordsProtocol.queryRecords(pm.getParam1(), pm.getValue68(0));
					break;
				case 57:
					SearchRecordsProtocol.queryRecordsByKeyword(pm.getParam1(), pm.getValue68(0), pm.getValue81());
					break;
				// Only type 1 is handled. The cached info is re-sent with text83 as the new
				// remark, and the existing notice is kept.
				case 58:
					int remark_gid = pm.getParam1();
					String remark = pm.getText83();
					if (pm.getType() == 1) {
						GroupInfo2 remarkGroup = service.getObjectManager().getNorGroup(remark_gid);
						GroupModInfoProtocol.sendGroupInfo(remark_gid, remarkGroup.getName(), remarkGroup.getUnread(),
								remarkGroup.getLastSeq(), remarkGroup.getNotice(), remarkGroup.getMuteAlert(),
								remarkGroup.getHidden(), 0, remarkGroup.getLocked(), remarkGroup.getMarked(),
								remarkGroup.getEnabled(), remark, remarkGroup.isBlocked(),
								remarkGroup.getArchived(), remarkGroup.getDeleted());
					}
					break;
				case 59:
					sendGroupInfoUpdate(pm, 59);
					break;
				case 60:
					sendGroupInfoUpdate(pm, 60);
					break;
				case 61:
					sendGroupInfoUpdate(pm, 61);
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * When load is true, the server is asked for member remarks first. The cached nickname map is
	 * then pushed to the foreground under sub-command 44 as uid and name pairs. An empty map sends
	 * no packet, although the server query has already gone out.
	 */
	public void refreshMemberList(int gid, boolean load) {
		if (load) {
			NormalGroupQueryProtocol.queryMemberRemarks(gid);
		}
		GroupInfo2 group = service.getObjectManager().getNorGroup(gid);
		HashList<Integer, String> map = group.getNicknameMap();
		int size = map.size();
		if (size < 1) {
			return;
		}
		ProcessPacket request = ProcessPacket.createRequestTypeOne(44);
		request.setParam1(gid);
		request.setFlag60(true);
		request.setCount27(size);
		for (int i = 0; i < size; i++) {
			request.setValue57(i, map.keyAt(i));
			request.setName58(i, map.getAt(i));
		}
		service.sendPm(request);
	}

	/**
	 * When list is true, the server ban list is requested. The cached member id list is then
	 * pushed under sub-command 50; if that list is empty, nothing more is sent.
	 */
	public void sendPendingList(int gid, boolean list) {
		if (list) {
			BanGroupMemberProtocol.sendBanGroupMemberList(gid);
		}
		GroupInfo2 group = service.getObjectManager().getNorGroup(gid);
		ArrayList<Integer> ids = group.getMemberIdList();
		int size = ids.size();
		if (size < 1) {
			return;
		}
		ProcessPacket request = ProcessPacket.createRequestTypeOne(50);
		request.setParam1(gid);
		request.setCount27(size);
		for (int i = 0; i < size; i++) {
			request.setValue57(i, ids.get(i));
		}
		service.sendPm(request);
	}

	/**
	 * Updates the cached id list first, adding the id when flag is true and removing it otherwise,
	 * then tells the foreground about that single id under sub-command 51.
	 */
	public void setMemberFlag(int gid, int id, boolean flag) {
		GroupInfo2 group = service.getObjectManager().getNorGroup(gid);
		if (flag) {
			group.addMemberId(id);
		} else {
			group.removeMemberId(id);
		}
		ProcessPacket request = ProcessPacket.createRequestTypeOne(51);
		request.setParam1(gid);
		request.setValue57(0, id);
		request.setFlag62(0, flag);
		service.sendPm(request);
	}

	/**
	 * Entry 2 of the member map supplies a level and an id list, which are sent under sub-command
	 * 47 only if that entry exists. The admin query is sent whenever load is true, whether or not
	 * a cached entry was found.
	 */
	public void refreshCard(int gid, boolean load) {
		GroupInfo2 group = service.getObjectManager().getNorGroup(gid);
		MemberGroup cards = group.getMemberMap().get(2);
		if (cards != null) {
			ProcessPacket request = ProcessPacket.createRequestTypeOne(47);
			request.setParam1(gid);
			request.setValue9(0, cards.getLevel());
			request.setIds11(0, cards.getMemberIds());
			service.sendPm(request);
		}
		if (load) {
			NormalGroupQueryProtocol.queryAdminMembers(gid);
		}
	}

	public int getCurrentGid() {
		return currentGid;
	}

	public int getGroupType() {
		return groupType;
	}

	/**
	 * Asks for every member of a company group, with 1 as the query mode.
	 */
	public void requestMemberList(int gid) {
		AppLogger.logDebug("CoGroupInfoBG 发送获取企业群成员列表的协议0x47c，gid " + gid);
		GroupQueryProtocol.sendQueryAllMembers(service, gid, 1);
	}

	/**
	 * Requests the group detail and then the full member list, both for a normal group.
	 */
	public void refreshGroupInfo(int gid) {
		NormalGroupQueryProtocol.queryGroupDetail(service.getProtocolHandler(), gid);
		NormalGroupQueryProtocol.queryAllMembers(service, gid, 1);
	}

	/**
	 * Reads every field of the cached normal group, replaces the one chosen by cmd with the value
	 * from pm, and sends the whole set. For example, cmd 23 takes isFreeze from flag34 and keeps
	 * the cached values for everything else. A null pm or an unknown gid sends nothing, and a cmd
	 * without a case re-sends the cached values unchanged.
	 */
	private void sendGroupInfoUpdate(final ProcessPacket pm, int cmd) {
		if (pm == null) {
			return;
		}
		int gid = pm.getParam1();
		GroupInfo2 group = service.getObjectManager().getNorGroup(gid);
		if (group == null) {
			return;
		}
		String name = group.getName();
		int publicType = group.getUnread();
		int verifyType = group.getLastSeq();
		String announcement = group.getNotice();
		boolean isFreeze = group.getMuteAlert();
		boolean allowPrivateChat = group.getHidden();
		int identity = 0;
		boolean isLock = group.getLocked();
		boolean isJoinGroupHint = group.getMarked();
		boolean displayMemList = group.getEnabled();
		boolean allowHostViewChatRecords = group.isBlocked();
		boolean allowAdminViewChatRecords = group.getArchived();
		boolean allowMemberViewChatRecords = group.getDeleted();
		String remark = group.getRemark();
		switch (cmd) {
		case 22:
			publicType = pm.getValue32();
			break;
		case 23:
			isFreeze = pm.isFlag34();
			break;
		case 38:
			allowPrivateChat = pm.isFlag51();
			break;
		case 39:
			name = pm.getText25();
			// Identity is 0 for every other cmd; only the rename sends 100.
			identity = 100;
			break;
		case 45:
			isLock = pm.isFlag59();
			break;
		case 49:
			isJoinGroupHint = pm.isFlag61();
			break;
		case 52:
			displayMemList = pm.isFlag63();
			break;
		case 59:
			allowHostViewChatRecords = pm.isFlag86();
			break;
		case 60:
			allowAdminViewChatRecords = pm.isFlag87();
			break;
		case 61:
			allowMemberViewChatRecords = pm.isFlag88();
			break;
		}
		AppLogger.logVerbose("testGroupManager, CoGroupInfoBG, gid= " + gid + ", name= " + name + ", publicType= " + publicType + ", verifyType= " + verifyType + ", announcement= "
				+ announcement + ", isFreeze= " + isFreeze + " allowPrivateChat=" + allowPrivateChat + ", identity=" + identity + " , " + isLock + ",isJoinGroupHint=" + isJoinGroupHint + ",displayMemList=" + displayMemList
				+ ",allowHostViewChatRecords=" + allowHostViewChatRecords + ",allowManagerViewChatRecords=" + allowAdminViewChatRecords + ",allowMemberViewChatRecords=" + allowMemberViewChatRecords);
		GroupModInfoProtocol.sendGroupInfo(gid, name, publicType, verifyType, announcement, isFreeze, allowPrivateChat,
				identity, isLock, isJoinGroupHint, displayMemList, remark, allowHostViewChatRecords,
				allowAdminViewChatRecords, allowMemberViewChatRecords);
	}

	/**
	 * Only an allGetState of 1 does anything. It sets the cached company group's rank to 1 and
	 * builds a sub-command 4 packet, which is sent only when act is true.
	 */
	public void updateGroupState(int gid, int allGetState, boolean act) {
		DepartMember group = service.getObjectManager().getCoGroup(gid);
		if (allGetState == 1) {
			group.setRank(1);
			ProcessPacket request = ProcessPacket.createMemberQuery(4);
			request.setParam1(gid);
			request.setFlag3(group.isSelected());
			request.setParam2(1);
			if (act) {
				service.sendPm(request);
			}
		}
	}

	/**
	 * Sends the cached company group's details under sub-command 8. Value44(0) is filled from
	 * clearUnreadCount, the same value that case 53 compares with the company id. The member data
	 * is a map or an id list depending on useAlternateList.
	 */
	public void sendDiscussionDetails(int gid, boolean OL) {
		DepartMember group = service.getObjectManager().getCoGroup(gid);
		ProcessPacket request = ProcessPacket.createMemberQuery(8);
		request.setParam1(gid);
		request.setValue44(0, group.clearUnreadCount());
		if (useAlternateList)
			request.setRecordMap(group.getGroups());
		else
			request.setMemberIds(group.collectMemberIds());
		request.setValue26(group.getLevel());
		request.setFlag5(OL);
		request.setValue37(group.getOrder());
		service.sendPm(request);
	}

	/**
	 * Value37 carries the current number of collected member ids. Type 3 reads the company group
	 * with createMemberFetch, type 1 reads the normal group, and any other type returns without
	 * sending.
	 */
	public void requestGroupRole(int gid, int type) {
		int current = 0;
		AppLogger.logVerbose("test, groupType= " + type);
		ProcessPacket request;
		if (type == 3) {
			request = ProcessPacket.createMemberFetch(29);
			current = service.getObjectManager().getCoGroup(gid).collectMemberIds().size();
		} else if (type == 1) {
			request = ProcessPacket.createRequestTypeOne(29);
			current = service.getObjectManager().getNorGroup(gid).collectMemberIds().size();
		} else {
			return;
		}
		request.setParam1(gid);
		request.setValue37(current);
		service.sendPm(request);
	}

	/**
	 * Roles 4 and 3 ask with command 5, and every other role asks with command 6. An unknown gid
	 * sends nothing.
	 */
	public void requestMemberRole(int gid) {
		GroupInfo2 group = service.getObjectManager().getNorGroup(gid);
		if (group == null) {
			return;
		}
		int role = group.getRole();
		int cmd = (role == 4 || role == 3) ? 5 : 6;
		GroupMemberIdsProtocol.sendGroupMemberIds(service.getProtocolHandler(), gid, cmd);
	}

	/**
	 * Forwards the ids together with the cached role under sub-command 5 and type 1. A null group
	 * or a null array sends nothing.
	 */
	public void setMemberIds(int gid, int memberIds[]) {
		GroupInfo2 group = service.getObjectManager().getNorGroup(gid);
		if (group == null || memberIds == null) {
			return;
		}
		ProcessPacket request = ProcessPacket.createRequestTypeOne(5);
		request.setParam1(gid);
		request.setIds36(memberIds);
		request.setValue26(group.getRole());
		request.setType(1);
		service.sendPm(request);
	}

	/**
	 * The sort request with mode 6 is sent only when the company group is cached.
	 */
	public void requestMemberCard(int gid) {
		final DepartMember group = service.getObjectManager().getCoGroup(gid);
		if (group == null) {
			return;
		}
		DisGroupMemberOrder.sendSortMembers(service.getProtocolHandler(), gid, 6);
	}

	/**
	 * Forwards the removed ids for a cached company group under sub-command 6 with type 3. An
	 * unknown gid sends nothing.
	 */
	public void removeMembers(int gid, int memberIds[]) {
		DepartMember group = service.getObjectManager().getCoGroup(gid);
		if (group == null) {
			return;
		}
		ProcessPacket request = ProcessPacket.createMemberFetch(6);
		request.setParam1(gid);
		request.setIds36(memberIds);
		request.setType(3);
		service.sendPm(request);
	}

	/**
	 * The normal-group counterpart of sendDiscussionDetails. It also sends the role, level, rank
	 * and selected index from the cache.
	 */
	public void sendGroupDetails(int gid, boolean OL) {
		GroupInfo2 group = service.getObjectManager().getNorGroup(gid);
		ProcessPacket request = ProcessPacket.createRequestTypeOne(8);
		request.setParam1(gid);
		if (useAlternateList)
			request.setRecordMap(group.getMemberMap());
		else
			request.setMemberIds(group.collectMemberIds());
		request.setFlag5(OL);
		request.setValue26(group.getRole());
		request.setValue30(group.getLevel());
		request.setValue37(group.getRank2());
		request.setValue44(0, group.getSelectedIndex2());
		service.sendPm(request);
	}

	public void sendGroupFlag(int gid, int flag, boolean OL) {
		ProcessPacket request = ProcessPacket.createRequestTypeOne(25);
		request.setParam1(gid);
		request.setValue30(flag);
		request.setFlag31(OL);
		service.sendPm(request);
	}

	/**
	 * Sends a reply with no reason and a value53 of 0, so a failure shows the default failure
	 * text.
	 */
	public void sendGroupInfo(@NonNull GroupInfo2 group, boolean success) {
		sendGroupInfoEx(group, success, null, 0);
	}

	/**
	 * On success the reply carries every cached setting. On failure it carries only the reason,
	 * and a null or empty reason is replaced by the modify_fail string. The id, the marked flag,
	 * the success flag and value53 are set in both cases.
	 */
	public void sendGroupInfoEx(@NonNull GroupInfo2 group, boolean success, String reason, int value53) {
		ProcessPacket request = ProcessPacket.createRequestTypeOne(20);
		if (success) {
			// the verify mode is kept in unread (GroupModInfoProtocol, NormalGroupQueryProtocol), the open type in data type
			request.setValue33(group.getUnread());
			request.setValue32(group.getDataType());
			request.setFlag34(group.getMuteAlert());
			request.setByte13(group.getDataType());
			request.setText25(group.getName());
			request.setText6(group.getNotice());
			request.setText83(group.getRemark());
			request.setFlag51(group.getHidden());
			request.setFlag63(group.getEnabled());
			request.setFlag64(group.getVisible());
			request.setFlag59(group.getLocked());
			request.setValue30(group.getLevel());
			request.setFlag85(group.getFavorite());
			request.setFlag86(group.isBlocked());
			request.setFlag87(group.getArchived());
			request.setFlag88(group.getDeleted());
		} else {
			if (TextUtils.isEmpty(reason)) {
				reason = service.getString(R.string.modify_fail);
			}
			request.setText52(reason);
		}
		request.setParam1(group.getId());
		request.setFlag61(group.getMarked());
		request.setFlag31(success);
		request.setValue53(value53);
		service.sendPm(request);
	}

	/**
	 * The list is created on first use and kept until the instance goes away; clean only empties
	 * it.
	 */
	public HashList<Integer, String> getFgJobList() {
		if (fgJobList == null) {
			fgJobList = new HashList<>();
		}
		return fgJobList;
	}

	/**
	 * If the list exists, even when it is empty, its size and its id and name pairs are pushed
	 * under StaffManageMessage sub-command 10. When send is true, a fresh job list is then
	 * requested for gid, so the foreground gets the cached list before the new one.
	 */
	public void notifyFgJobList(boolean send, int gid) {
		if (fgJobList != null) {
			StaffManageMessage notify = StaffManageMessage.ofSubCmd(10);
			int size = fgJobList.size();
			notify.setJobSize(size);
			for (int i = 0; i < size; ++i) {
				notify.setStaffJobId(fgJobList.keyAt(i), i);
				notify.setStaffJobName(fgJobList.getAt(i), i);
			}
			AppLogger.logFatal("debug", "CoGroupInfoBG(notifyFGJobList) : " + size);
			service.sendPm(notify);
		}

		if (send) {
			GetJobListProtocol.sendRequest(service, gid);
		}
	}

	/**
	 * Builds the member reply under sub-command 36. Case 1 sets the level and then falls through
	 * to case 3 on purpose, so normal and company groups share the member-map logic. Types other
	 * than 1, 2 and 3 send nothing.
	 */
	public void sendGroupMembers(int groupType, int gid, boolean OL) {
		ProcessPacket request = ProcessPacket.createMemberQuery(36);
		request.setParam1(gid);
		request.setType(groupType);
		ObjectManager obj = service.getObjectManager();
		switch (groupType) {
		case 1:
			request.setValue30(obj.getNorGroup(gid).getLevel());
		case 3:
			HashList<Integer, MemberGroup> groups = (groupType == 3) ? obj.getCoGroup(gid)
					.getGroups() : obj.getNorGroup(gid).getMemberMap();
			// Map entry 2 supplies the admin ids. When OL is false the logged-in user's id is left
			// out, and count46 holds the remaining count, or 0 if the entry is missing.
			MemberGroup group = groups.get(2);
			int uid = service.getSessionState().msgKey;
			int current = 0;
			if (group != null) {
				HashList<Integer, FriendEntry> admins = group.getMembers().copy();
				if (!OL) {
					admins.remove(uid);
				}
				current = admins.size();
				if (current > 0) {
					int[] adminIds = new int[current];
					for (int i = 0; i < current; ++i) {
						adminIds[i] = admins.keyAt(i);
					}
					request.setIds45(adminIds);
				}
			}
			request.setCount46(current);
			// Map entry 0 supplies the ordinary members. A UniqueList keeps one copy of each id
			// before they are arranged; normal groups also pass gid.
			group = groups.get(0);
			if (group != null && group.size() > 0) {
				UniqueList<Integer> tmpList = new UniqueList<>();
				for (Integer id : group.getMembers().keys()) {
					tmpList.add(id);
				}
				if (groupType == 1) {
					request.arrangeMembers(CoService.getInstance(), gid, tmpList, OL);
				} else {
					request.arrangeMembersDefault(CoService.getInstance(), tmpList, OL);
				}
			}
			service.sendPm(request);
			return;
		// The discussion group members are added only when the group is cached, but the packet is
		// sent either way.
		case 2:
			if (obj.containsFriendSp(gid)) {
				DiscussionGroup group2 = obj.getFriendSp(gid);
				UniqueList<Integer> tmpList = new UniqueList<>();
				for (int i = 0, count = group2.getMemberCount(); i < count; ++i) {
					tmpList.add(group2.getMember(i));
				}
				request.arrangeMembersDefault(CoService.getInstance(), tmpList, OL);
			}
			service.sendPm(request);
			return;
		}
	}

	/**
	 * Does nothing unless a user is logged in, meaning msgKey is not -1 and that user loads. Role
	 * 3 in a group that is not archived, or role 2 or 0 in a group that is not deleted, reads the
	 * stored permission, and the value 1 opens the group. The second check runs last, so its
	 * result wins when both apply.
	 */
	public void notifyGroupMessage(GroupInfo2 group) {
		GroupViewPrefs groupViewPrefs = GroupViewPrefs.getInstance(service.getApplicationContext());
		int userId = service.getSessionState().msgKey;
		if ((userId == -1 ? null : service.getObjectManager().loadLoginUser(userId)) == null) {
			return;
		}
		boolean open = false;
		if (!group.getArchived() && group.getRole() == 3) {
			open = groupViewPrefs
					.getChatBeforeJoinPermission(userId, group.getId()) == 1;
		}

		if (!group.getDeleted() && (group.getRole() == 2 || group.getRole() == 0)) {
			open = groupViewPrefs
					.getChatBeforeJoinPermission(userId, group.getId()) == 1;
		}
		String key = ChatTarget.makeHashKey(1, group.getId());
		// Registers the chat target with the current elapsed seconds, then requests chat records
		// for that key with Integer.MAX_VALUE and 10 as arguments.
		if (open) {
			service.getChatMsgManager().addChatTarget(key, TimeUtil.getElapsedSeconds());
			FullNetChatRecordSender.sendFullNetChatRecord(service,
					Integer.MAX_VALUE, key, 10, 0, null, 0);
		}
	}

}
