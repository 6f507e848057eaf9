/*
 * Keeps the client's ordered list of friend sps, a HashList keyed by sp id and ranked by status,
 * along with sets of expanded and collapsed ids, and links UI messages to server protocol calls.
 * The listeners registered on channels 3, 26 and 15 decode a bundle into a PM and switch on its
 * sub-command. Each one then either sends a protocol request or replies at once with a PM built
 * from friendSps or objectManager. Public methods such as addFriendSp, deleteFriendSp,
 * moveFriendToSp and updateFriendSps change the sps held by objectManager, resort friendSps and
 * send notify PMs through m_service.sendPm.
 */
package com.selnotec.main.objmgr.background;

import android.os.Message;

import com.yun.qiao.iminc.R;
import com.selnotec.main.core.CoService;
import com.selnotec.main.core.NotifyRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.CommonUtils;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.ObjectComparator;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objects.FriendEntry;
import com.selnotec.main.objects.FriendList;
import com.selnotec.main.objmgr.ObjectManager;
import com.selnotec.main.processPM.FriendSpMessage;
import com.selnotec.main.processPM.GroupSettingProcess;
import com.selnotec.main.processPM.SearchMembersPacket;
import com.selnotec.main.protocol.AddFriendVerifyProtocol2;
import com.selnotec.main.protocol.ApplyFriendInfoProtocol;
import com.selnotec.main.protocol.FindFriendProtocol;
import com.selnotec.main.protocol.FriendSpProtocol;
import com.selnotec.main.protocol.PushSettingProtocol;
import com.selnotec.main.protocol.RecommendFriendProtocol;
import com.selnotec.main.protocol.VisitorShieldProtocol;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class FriendListBackground extends BackgroundBase
{
	/**
	 * Supplies the FriendList and FriendEntry objects by id; the sps kept in friendSps are fetched
	 * from it.
	 */
	private ObjectManager objectManager = null;
	/**
	 * Filled by addCollapsedSp; deleteFriendSp removes a deleted sp's id and clean empties it.
	 */
	private HashSet<Integer> collapsedSpIds;
	/**
	 * Changed only through setSpExpanded; sendExpandedSpIds reports these ids in the set's
	 * iteration order.
	 */
	private HashSet<Integer> expandedSpIds;
	/**
	 * Its order is what the refresh and visible-sp PMs report, so every insert is followed by
	 * sortFriendSps.
	 */
	private HashList<Integer, FriendList> friendSps = null;

	public FriendListBackground(CoService service, ObjectManager objMgr)
	{
		super(service);
		this.objectManager = objMgr;
		// Starts empty; setFriendSps later replaces it with a sorted list.
		friendSps = new HashList<Integer, FriendList>();
		collapsedSpIds = new HashSet<Integer>();
		expandedSpIds = new HashSet<Integer>();
	}

	@Override
	public void registerActivityMsgHandlers()
	{
		// Channel 3 handles friend sp edits. Sub-commands 0, 2, 3, 7, 15, 16 and 17 only forward
		// to FriendSpProtocol, and 4, 5, 6, 8 and 12 reply at once from current state. Sub-command
		// 13 sends a push setting, and any other sub-command does nothing.
		m_service.registerHandler(3, new NotifyRouter.NotifyListener(){
			@Override
			public void onMessage(Message msg)
			{
				FriendSpMessage pm = FriendSpMessage
						.fromBundle(msg.getData());
				switch (pm.getSubCMD())
				{
					case 0:
					{
						final String spName = pm.getOneSpName();
						AppLogger.logInfo("spManager",
								"FriendListBG, FriendSpPM.SUB_INSERT_FRIEND_SP, " + "添加好友分组, " + "spName= " + spName);
						insertFriendSp(spName);
						break;
					}
					case 2:
					{
						final int spId = pm.getDelIdSp();
						AppLogger.logInfo("spManager",
								"FriendListBG, FriendListBG.SUB_DELETE_FRIEND_SP, " + "删除非默认好友分组名称, " + "delSpId= " + spId);
						FriendSpProtocol.sendDeleteFriendSp(m_service, spId);
						break;
					}
					case 3:
					{
						final int id = pm.getDelIdFn();
						requestFriendSp(id);
						break;
					}
					case 4:
					{
						sendRefreshAll();
						break;
					}
					case 5:
					{
						sendVisibleSps();
						break;
					}
					case 6:
					{
						final String hashKey = pm.getSpHashKey();
						// The key splits into an array. Only keys whose element 0 is 100 get a
						// reply, and element 1 is used as the sp id for sendFriendInfo. Any other
						// key sends nothing.
						if(ChatTarget.parseHashKey(hashKey)[0] == 100){
							final int fid = ChatTarget.parseHashKey(hashKey)[1];
							sendFriendInfo(fid);
						}
						break;
					}
					case 7:
					{
						// Unlike case 6, the sp id comes from ChatTarget.parseId without checking
						// the key's type.
						final int spId = ChatTarget.parseId(pm.getSpHashKey());
						final int fid = pm.getFriendId();
						moveFriendToSpByIndex(fid, spId);
						break;
					}
					case 8:
					{
						final int fid = pm.getFriendId();
						sendFriendGroupInfo(fid);
						break;
					}
					case 12:
					{
						sendNonStrangerSps();
						break;
					}
					case 13:
					{
						final int fid = pm.getFriendId();
						final byte isPush = pm.getFriendIsPush();
						sendUserStatus(fid, isPush);
						break;
					}
					case 15:
					{
						final List<Integer> fids = pm.getBatchChangeSpFids();
						final int spId = ChatTarget.parseId(pm.getSpHashKey());
						FriendSpProtocol.sendSetFriendSpMembers(m_service, fids, spId);
						break;
					}
					case 16:
					{
						final int spId = pm.getModifyOneSpId();
						final String spName = pm.getModifyOneSpName();	
						renameFriendSp(spId, spName);
						break;
					}
					case 17:
					{
						final int[] indexes = pm.getFriendSpOrderIds();
						final int[] positions = pm.getFriendSpOrderPositions();
						reorderFriends(indexes, positions);
						break;
					}
					default:
						break;
				}
			}
		});
		
		// Channel 26 covers blacklist, recommendation, search by uid, apply lists, verification
		// and visitor shielding. Each sub-command maps to protocol calls, except 7, which replies
		// from expandedSpIds.
		m_service.registerHandler(26, new NotifyRouter.NotifyListener()
		{			
			@Override
			public void onMessage(Message msg)
			{
				GroupSettingProcess pm = GroupSettingProcess.fromBundle(msg.getData());
				switch(pm.getSubCMD())
				{
				case 7:
					sendExpandedSpIds();
					break;
				case 8:
				{
					int spId = pm.getFid(0);
					boolean expand = pm.isFlagThirteen(0);
					FriendSpProtocol.sendSetBlackListMember(spId, expand);
					break;
				}
				case 0:
					RecommendFriendProtocol.requestRecommend(m_service);
					break;
				case 6:
				{
					String uid = pm.getTextTen(0);
					FindFriendProtocol.sendQueryUid(uid);
					break;
				}
				case 3:
				{
					int msgId = pm.getValueSix(0);
					int eachReqCount = pm.getValueTwo();
					int requestType = pm.getValueThree();
					AppLogger.logInfo("debug", "FriendListBG(onActivityMsg) : type=" + requestType + ",num=" + eachReqCount);
					// Type 0 asks for the apply list and 1 for the user's own applies. Other
					// values send nothing, though the log line above still runs.
					switch (requestType)
					{
						case 0:
							ApplyFriendInfoProtocol.requestApplyList(m_service, msgId, eachReqCount);
							break;
						case 1:
							ApplyFriendInfoProtocol.requestMineApplyList(m_service, msgId, eachReqCount);
							break;
						default:
							break;
					}
					break;
				}
				case 9:
				{
					int applyId = pm.getValueOne(0);
					ApplyFriendInfoProtocol.requestApplyDetail(m_service, applyId);
					break;
				}
				case 16:
				{
					int msgId = pm.getValueOne(0);
					int uid = pm.getFid(0);
					String remark = pm.getTextFourteen(0);
					AddFriendVerifyProtocol2.sendFriendVerifyRequest(m_service, msgId, uid, remark);
					break;
				}
				case 2:
				{
					byte msg_type = pm.getByteEight(0);
					int uid = pm.getFid(0);
					int msgId = pm.getValueOne(0);
					// Type 0 cancels the verification and also drops the local chat stored under
					// the type-0 hash key for that uid. Type 1 accepts with the fixed argument
					// 0x65, and other types do nothing.
					switch (msg_type)
					{
						case 0:
						{
							AddFriendVerifyProtocol2.sendFriendVerifyCancel(m_service, uid, msgId);
							// 清空聊天记录
							m_service.getChatMsgManager().removeChat(ChatTarget.makeHashKey(0, uid));
							break;
						}
						case 1:
						{
							AddFriendVerifyProtocol2.sendFriendVerifyAccept(m_service, uid, 0x65, msgId);
							break;
						}
						default:
							break;
					}
					break;
				}
				case 1:
				{
					// Sends one shield request per slot, pairing each slot's fid with its shield
					// type; a count of 0 sends nothing.
					for (int index = 0; index < pm.getCount(); index++)
					{
						int uid = pm.getFid(index);
						int opt = pm.getShieldType(index);
						VisitorShieldProtocol.sendVisitorShield(m_service, uid, opt);
					}
					break;
				}
				default:
					break;
				}
			}
		});
		
		// Channel 15: finding people and asking them to be friends. 0 searches by text, 1 looks up
		// one found person (the digit id the search stored as the entry's remark) for the verify
		// mode, 2 sends the request with its words.
		m_service.registerHandler(15, new NotifyRouter.NotifyListener()
		{
			@Override
			public void onMessage(Message msg)
			{
				SearchMembersPacket pm = SearchMembersPacket.fromBundle(msg.getData());
				switch (pm.getSubCMD())
				{
				case 0:
					FindFriendProtocol.sendFindBySearchString(m_service, pm);
					break;
				case 1:
				{
					int uid = ChatTarget.parseId(pm.getHashKey());
					String digitId = objectManager.getAccount(uid).getRemark();
					// An empty remark falls back to the uid as text, so uid 5 with no remark sends
					// "5".
					FindFriendProtocol.sendFindByDigitId(m_service, digitId.isEmpty() ? String.valueOf(uid) : digitId);
					break;
				}
				case 2:
					// A null answer is sent as an empty string, and the message id here is always
					// 0, whereas channel 26 sub-command 16 takes it from the PM.
					AddFriendVerifyProtocol2.sendFriendVerifyRequest(m_service, 0, ChatTarget.parseId(pm.getHashKey()),
							pm.getAnswer() == null ? "" : pm.getAnswer());
					break;
				default:
					break;
				}
			}
		});
	}
	
	public void sendExpandedSpIds()
	{
		// Writes the ids into consecutive fid slots from 0 and sets the count to the number
		// written; an empty set sends a PM with count 0.
		GroupSettingProcess pm2 = GroupSettingProcess.ofSubCmd(7);
		int index = 0;
		for (int spId : expandedSpIds)
		{
			pm2.setFid(index, spId);
			index++;
		}
		pm2.setCount(index);
		m_service.sendPm(pm2);
	}

	public void setSpExpanded(int spId, boolean expand)
	{
		if (expand)
			expandedSpIds.add(spId);
		else
			expandedSpIds.remove(spId);
	}

	public boolean isExpandedSp(int spId)
	{
		return expandedSpIds.contains(spId);
	}

	/**
	 * Returns the live set, so changes made by callers alter what sendExpandedSpIds reports.
	 */
	public HashSet<Integer> getExpandedSpIds()
	{
		return expandedSpIds;
	}

	public void setFriendSps(HashList<Integer, FriendList> friendSps)
	{
		// Stores the result of friendSps.copy() and sorts it with no order map, so every status-0
		// sp falls back to rank 1000000.
		this.friendSps = friendSps.copy();
		sortFriendSps(null);		
	}
	
	private void sortFriendSps(final HashList<Integer,Integer> spOrderMap)
	{
		friendSps.sortByValue(new ObjectComparator<FriendList>()
		{
			@Override
			public int compare(FriendList sp1, FriendList sp2)
			{
				// Ranks are compared by difference. For example, with order map {7→3, 9→1}: a
				// status -1992 sp ranks -2 and a status-1 sp ranks -1. Status-0 sp 9 ranks 1 and
				// sp 7 ranks 3, a status-0 sp missing from the map ranks 1000000, and a status-4
				// sp ranks 1000004, which gives that order.
				return rankOf(sp1) - rankOf(sp2);
			}

			// status -1992 first, then status 1, then status-0 sps by the given order, the rest after them
			private int rankOf(FriendList sp)
			{
				if(sp.getStatus() == -1992)
					return -2;
				if(sp.getStatus() == 1)
					return -1;
				if(sp.getStatus() == 0)
				{
					if(spOrderMap!=null && spOrderMap.containsKey(sp.getId()))
						return spOrderMap.get(sp.getId());
				}
				return sp.getStatus() + 1000000;
			}
		});
	}
	
	/**
	 * Renames the sp fetched from objectManager. If its id is not listed yet, the sp is inserted,
	 * the list is resorted, objectManager replaces its sp list, and a sub-command 0 PM is sent. An
	 * id already present is only renamed and sends nothing.
	 */
	public void addFriendSp(int spId, String spName)
	{
		FriendList sp = objectManager.getFriend(spId);
		sp.setName(spName);
		AppLogger.logDebug("spManager",
				"FriendListBG, putFriendSp, " + "添加好友分组, "
				+ "isContainStrangerSp= " + friendSps.containsKey(spId)
				+ ", friendSpId= " + spId + ", spName= " + spName
				+ ", spSize= " + friendSps.size()
				+ ", servicespindex= " + indexOfStrangerSp(friendSps));
		if (!friendSps.containsKey(spId))
		{
			// Only id 102 named with the localized unfamiliar string, when more than two sps
			// exist, gets status 2. It is placed at the first status-4 sp, or at the end if there
			// is none. Status 2 ranks 1000002 and status 4 ranks 1000004, so the sort below keeps
			// it ahead of status-4 sps either way.
			if (spId == 102 && spName != null && spName.equals(m_service.getString(R.string.unfamiliar)) && friendSps.size() > 2)
			{
				sp.setStatus(2);
				final int index = indexOfStrangerSp(friendSps);
				if (index != -1)
					friendSps.insert(spId, index, sp);
				else
					friendSps.putLast(spId, sp);
			}
			else
				friendSps.putLast(spId, sp);

			this.sortFriendSps(null);
			this.objectManager.replaceFriendSps();
			this.sendSpAdded(sp);
		}
	}

	private int indexOfStrangerSp(HashList<Integer, FriendList> friendSps)
	{
		// Linear scan that returns the index of the first status-4 sp, or -1 when there is none.
		int index = 0;
		while (index < friendSps.size())
		{
			if (friendSps.getAt(index).getStatus() == 4)
				return index;
			else
				index++;
		}
		return -1;
	}

	public void deleteFriendSp(int friendSpID)
	{
		// The id must be in friendSps and a pid-1 sp must exist. All members move into that sp
		// with the full notices per member, then the sp is removed from friendSps, collapsedSpIds
		// and objectManager, and sub-command 2 is sent.
		AppLogger.logInfo("spManager", "FriendListBG, removeFriendSp, " + "friendSpID= " + friendSpID);

		FriendList sp = friendSps.get(friendSpID);
		// members of the removed sp go to the sp with pid 1
		FriendList dsp = this.objectManager.getFriendByPid(1);
		ArrayList<Integer> pInfo = new ArrayList<Integer>();
		for (int i = 0; i < sp.size(); i++)
		{
			FriendEntry pi = sp.getMember(i);
			dsp.addMember(pi.getId());
			pi.setGroupType(dsp.getId());
			pInfo.add(pi.getId());			
			// The position passed is the member's index in dsp after addMember.
			moveFriendBetweenSps(pi.getId(), friendSpID, dsp.getId(), dsp.indexOfMember(pi.getId()));
		}
		// Sends the target sp's whole member list once, after all the moves.
		sendFriendInfo(dsp.getId());
		friendSps.remove(friendSpID);
		collapsedSpIds.remove(friendSpID);
		objectManager.removeFriend(friendSpID);
		// The moved ids go to replaceFriends so their new group type is stored.
		objectManager.replaceFriends(pInfo);
		objectManager.deleteFriendSp(friendSpID);
		sendSpDeleted(friendSpID);
	}

	public void addCollapsedSp(int spID)
	{
		collapsedSpIds.add(spID);
	}

	public boolean isCollapsedSp(int spID)
	{
		return collapsedSpIds.contains(spID);
	}

	public void moveFriendToSp(int fid, int spID)
	{
		// update the person friend arraylist
		FriendEntry pi = objectManager.getAccount(fid);
		int oldSpID = pi.getGroupType();
		if (pi.getGroupType() != -1)
		{
			FriendList fl = objectManager.getFriend(pi.getGroupType());				
			fl.removeMember(fid);
		}
		FriendList ls = objectManager.getFriend(spID);
		ls.addMember(pi.getId());
		pi.setGroupType(spID);	
		objectManager.replaceFriend(fid);
		// Read after addMember, so this is the friend's slot in the target sp.
		moveFriendBetweenSps(fid, oldSpID, spID, ls.indexOfMember(fid));
		sendFriendInfo(spID);
	}

	public void onFriendAdded(int fid, int spID)
	{
		// Marks the account as an unblocked friend with status 0. If objectManager has no such sp,
		// a search-channel PM with fail code 0 and an empty message is sent instead and nothing is
		// placed.
		FriendEntry pi = objectManager.getAccount(fid);
		pi.setStatus(0);
		pi.setBlocked(false);
		if (!objectManager.containsFriend(spID))
		{
			sendSpRename(fid, 0, "");
			return;
		}
		transferFriend(fid, spID);
		addCollapsedSp(fid);
		// Sub-command 1 names the sp the friend was placed in.
		sendFriendSpMove(fid, spID);
	}

	private void transferFriend(int fid, int spID)
	{
		// A friend that already has a group goes through the full move path. One without a group
		// is only added and announced with sub-command 10, with no leave notice.
		FriendEntry pi = objectManager.getAccount(fid);
		if (pi.hasGroup())
			moveFriendToSp(fid, spID);
		else
		{
			FriendList sp = objectManager.getFriend(spID);
			sp.addMember(fid);
			pi.setGroupType(spID);
			objectManager.replaceFriend(fid);
			sendFriendMoved(fid, spID, sp.indexOfMember(fid));
		}
	}

	public LinkedList<Integer> getExpandedSpList()
	{
		// Collects, in list order, the keys of sps whose isDefaultStatus() is true; expandedSpIds
		// is not read.
		LinkedList<Integer> dsplist = new LinkedList<Integer>();
		for (int i = 0; i < friendSps.size(); i++)
		{
			if (friendSps.getAt(i).isDefaultStatus())
				dsplist.add(friendSps.keyAt(i));
		}
		return dsplist;
	}

	public HashList<Integer, FriendEntry> getStarredFriends()
	{
		// Walks sps in list order and each sp's members in order, keeping starred friends keyed by
		// id.
		HashList<Integer, FriendEntry> stars = new HashList<Integer, FriendEntry>();
		for (int i = 0; i < friendSps.size(); i++)
		{
			FriendList sp = friendSps.getAt(i);
			for (int j = 0; j < sp.size(); j++)
			{
				FriendEntry p = sp.getMember(j);
				if (p.isStarred())
					stars.putLast(p.getId(), p);
			}
		}
		return stars;
	}

	public HashList<Integer, FriendList> getFriendSps()
	{
		// Returns the live list, so any change by a caller skips the sorting done here.
		return friendSps;
	}

	public void updateFriendSps(HashList<Integer, Integer> spIdOrderMap)
	{
		// Appends each sp named in the map that is not yet listed. The sort then uses the map's
		// values as ranks for status-0 sps, followed by a full refresh and the visible-sp list.
		// Sps absent from the map are kept.
		for (int i = 0; i < spIdOrderMap.size(); i++)
		{
			int spId = spIdOrderMap.keyAt(i);
			if (!friendSps.containsKey(spId))
				friendSps.putLast(spId, objectManager.getFriend(spId));
		}
		sortFriendSps(spIdOrderMap);
		sendRefreshAll();
		sendVisibleSps();
	}

	public void sendRefreshAll()
	{
		m_service.sendPm(createRefreshAllPM());
	}

	public FriendSpMessage createRefreshAllPM()
	{
		// Fills one slot per sp in list order with id, name, status and member ids. Sps with
		// status 4, 6 or -1992 use the member-id overload without a syncing flag, and the rest
		// pass isSyncing().
		FriendSpMessage pm = FriendSpMessage.createWithSubCmd(4);
		int count = friendSps.size();
		pm.setSize(count);
		AppLogger.logInfo("debugTest", "FriendListBG,getNotifyFGRefreshAllPM, " + count + " , " + AppLogger.getCallerStackTrace());
		for (int i = 0; i < count; i++)
		{
			FriendList sp = friendSps.getAt(i);
			pm.setSpId(i, sp.getId());
			pm.setName(i, sp.getName());
			pm.setSpType(i, sp.getStatus());
			if(CommonUtils.containsValue(sp.getStatus(), 4, 6, -1992))
				pm.setMemberIds(this, i, sp);
			else
				pm.setMemberIds(this, i, sp, isSyncing());
			AppLogger.logVerbose(i + " : " + sp.getId() + ", " + sp.getName() + ", " + sp.getStatus() + ", " + sp.size());
		}
		return pm;
	}
	
	/**
	 * True unless the user is limited: sequence 0 and not verified.
	 */
	private boolean isSyncing()
	{
		final CoService service = CoService.getInstance();
		return service.getCurrentUser().getSequence() != 0 || service.getCurrentUser().getVerified();
	}


	private void sendSpAdded(FriendList sp)
	{
		// Reports the sp's index after sorting, so it must run after sortFriendSps.
		FriendSpMessage pm = FriendSpMessage
				.createWithSubCmd(0);
		pm.setAddId(friendSps.indexOfValue(sp), sp.getId());
		pm.setOneSpName(sp.getName());
		m_service.sendPm(pm);
	}

	private void sendSpDeleted(int spId)
	{
		FriendSpMessage pm = FriendSpMessage.createWithSubCmd(2);
		pm.setDelIdSp(spId);
		m_service.sendPm(pm);
	}

	private void sendFriendMoved(int fid, int spId, int pos)
	{
		// Sub-command 10 puts the target sp in add slot 0 along with the friend's new index.
		FriendSpMessage pm = FriendSpMessage
				.createWithSubCmd(10);
		pm.setAddId(0, spId);
		pm.setFriendId(fid);
		pm.setFriendNewPosition(pos);
		m_service.sendPm(pm);
	}

	public void notifySpChange(int fid, int spID)
	{
		// Sub-command 9 names the sp the friend left, using the delete fields.
		FriendSpMessage pm = FriendSpMessage
				.createWithSubCmd(9);
		pm.setDelIdSp(spID);
		pm.setDelIdFn(fid);
		m_service.sendPm(pm);
	}

	private void moveFriendBetweenSps(int fid, int oldSpId, int newSpId, int pos)
	{
		// Sends three PMs in order: leave (9), arrive (10), then a sub-command 7 success result
		// that carries both sp ids.
		notifySpChange(fid, oldSpId);		
		sendFriendMoved(fid, newSpId, pos);
		FriendSpMessage pm = FriendSpMessage
				.createWithSubCmd(7);
		pm.setFriendChangeSpSuccess(true);
		pm.setDelIdSp(oldSpId);
		pm.setAddId(0, newSpId);
		pm.setFriendId(fid);
		m_service.sendPm(pm);
	}

	public void collapseSp(int fid, int expectedSpId)
	{
		// The failed form of the sub-command 7 result has no source sp and names only the sp the
		// friend was meant to reach.
		FriendSpMessage pm = FriendSpMessage
				.createWithSubCmd(7);
		pm.setFriendChangeSpSuccess(false);
		pm.setAddId(0, expectedSpId);
		pm.setFriendId(fid);
		m_service.sendPm(pm);
	}

	private void sendFriendSpMove(int fid, int spID)
	{
		FriendSpMessage pm = FriendSpMessage.createWithSubCmd(1);
		pm.setAddId(0, spID);
		pm.setFriendId(fid);
		m_service.sendPm(pm);
	}

	public void detachFriend(int fid)
	{
		// Sends sub-command 1 with the friend's current group type and changes no sp.
		FriendEntry pi = objectManager.getAccount(fid);
		int spID = pi.getGroupType();
		FriendSpMessage pm = FriendSpMessage
				.createWithSubCmd(1);
		pm.setAddId(0, spID);
		pm.setFriendId(fid);
		addCollapsedSp(fid);
		m_service.sendPm(pm);
	}

	public void sendSpRename(int fid, int failCode, String failPromptMessage)
	{		
		// Sub-command 3 on the search channel, keyed by the type-0 hash key for fid.
		SearchMembersPacket pm = SearchMembersPacket.createWithSubCmd(3);
		pm.setHashKey(ChatTarget.makeHashKey(0, fid));
		pm.setFailCode(failCode);
		pm.setFailPromptMessage(failPromptMessage);
		m_service.sendPm(pm);
	}

	public void sendVisibleSps()
	{
		// Only status 0 and 1 sps are packed into consecutive slots, so j counts the kept ones;
		// statuses [-1992, 1, 0, 4] send two slots.
		FriendSpMessage pm = FriendSpMessage.createWithSubCmd(5);
		int count = friendSps.size();
		int j = 0;
		for (int i = 0; i < count; i++)
		{
			FriendList sp = friendSps.getAt(i);
			if (sp.getStatus() == 0 || sp.getStatus() == 1)
			{
				pm.setSpId(j, sp.getId());
				pm.setName(j, sp.getName());
				j++;
			}
		}
		pm.setSize(j);
		m_service.sendPm(pm);
	}
	
	public void sendFriendInfo(int fid)
	{
		// The argument is looked up as an sp id among objectManager's sps, and unknown ids send
		// nothing. Status 4, 6 and -1992 sps pass true as the member flag, while others pass
		// isSyncing().
		if(objectManager.containsFriend(fid)){
			FriendList sp = objectManager.getFriend(fid);
			FriendSpMessage pm = FriendSpMessage.createWithSubCmd(6);
			pm.setSpHashKey(sp.getHashKey());
			pm.setOneSpName(sp.getName());
			if(CommonUtils.containsValue(sp.getStatus(), 4, 6, -1992))
				pm.setOneSpMemberIds(this, sp, true);
			else
				pm.setOneSpMemberIds(this, sp, isSyncing());			
			m_service.sendPm(pm);
		}
	}
	
	private void sendFriendGroupInfo(int fid)
	{		
		// Uses the friend's sp, or the pid-1 sp when the friend has no group. It sends that sp's
		// key and name with a flag saying whether the friend had a group, and sends nothing if the
		// sp is null.
		FriendSpMessage pm = FriendSpMessage.createWithSubCmd(8);
		FriendEntry fr = objectManager.getAccount(fid);
		FriendList fl;
		if(fr.hasGroup())
			fl = objectManager.getFriend(fr.getGroupType());
		else
			fl = objectManager.getFriendByPid(1);
		
		if (fl == null)
			return;
		
		pm.setSpHashKey(fl.getHashKey());
		pm.setOneSpName(fl.getName());
		pm.setFoundSp(fr.hasGroup());
		m_service.sendPm(pm);		
	}
	
	private void sendNonStrangerSps()
	{
		// Works like sendVisibleSps but keeps every sp except statuses 4, 6, -1992 and 2, and also
		// adds member ids.
		FriendSpMessage pm = FriendSpMessage.createWithSubCmd(12);
		int count = friendSps.size();
		int j = 0;
		for (int i = 0; i < count; i++)
		{
			FriendList sp = friendSps.getAt(i);
			if (!CommonUtils.containsValue(sp.getStatus(), 4, 6, -1992, 2))
			{
				pm.setSpId(j, sp.getId());
				pm.setName(j, sp.getName());
				pm.setMemberIds(this, j, sp, isSyncing());
				j++;
			}
		}
		pm.setSize(j);
		m_service.sendPm(pm);
	}
	
	private void requestFriendSp(int id)
	{
		FriendSpProtocol.sendRemoveFriendSp(m_service, id);
	}

	private void moveFriendToSpByIndex(int fid, int spId)
	{
		FriendSpProtocol.sendMoveFriendSp(m_service, fid, spId);	
	}
		
	private void insertFriendSp(String spName)
	{
		FriendSpProtocol.sendCreateFriendSp(m_service, spName);
	}
	
	private void renameFriendSp(int spId, String spName)
	{
		FriendSpProtocol.sendRenameFriendSp(m_service, spId, spName);
	}
	
	private void reorderFriends(int[] indexes, int[] positions)
	{
		FriendSpProtocol.sendSortFriendSps(m_service, indexes, positions);
	}
	
	private void sendUserStatus(int fid, byte isPush)
	{
		// The first byte is always 1 and is sent alongside the push flag and the friend id.
		PushSettingProtocol.sendPushSetting(
				m_service.getProtocolHandler(),
				(byte) 1,
				isPush,
				fid);
	}

	@Override
	public void clean()
	{
		// Empties the sp list and the collapsed ids; expandedSpIds is left as it is.
		friendSps.clear();
		collapsedSpIds.clear();
		
	}
}
