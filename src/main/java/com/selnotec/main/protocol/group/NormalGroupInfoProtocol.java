/*
 * Reconciles the local list of normal groups with a multi-step server listing, keyed by the
 * reply's sub byte. Sub 0x00 starts a round by snapshotting current groups into groupCache and
 * clearing the co-group and chat caches. Each 0x01 batch takes received groups out of that
 * snapshot, updates them and publishes them. Sub 0x0F then deletes whatever is still in the
 * snapshot and finishes loading. Subs 0x02 to 0x06 apply partial flag updates to single groups.
 * Because groupCache is only assigned in 0x00, a round must start with 0x00 before any 0x01 or
 * 0x0F arrives.
 */
package com.selnotec.main.protocol.group;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.net.CCProtocolHandler;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objects.GroupInfo2;
import com.selnotec.main.objmgr.ObjectManager;
import com.selnotec.main.protocol.BaseProtocol;

import java.util.LinkedList;
import java.util.List;

public class NormalGroupInfoProtocol extends BaseProtocol {

	/**
	 * This is the entire request body; sendRequest sets it to 0 before sending.
	 */
	private int requestType = 0;
	/**
	 * Holds chat keys of type 1 built from the group id, mapped to the group name and its id as
	 * text; it is filled by 0x01 and cleared at 0x00 and 0x0F.
	 */
	private HashList<String, String[]> chatIdsMap = null;
	private UniqueList<String> pendingIds = null;
	/**
	 * This is the snapshot taken at 0x00. Each group in a 0x01 batch is removed from it, so by
	 * 0x0F it holds only groups the server did not list.
	 */
	private HashList<Integer, GroupInfo2> groupCache;

	public NormalGroupInfoProtocol(CoService service) {
		super(1846, service);
	}

	public static void sendRequest(CCProtocolHandler handler) {
		NormalGroupInfoProtocol protocol = (NormalGroupInfoProtocol) handler
				.getCCProtocol(1846);
		protocol.requestType = 0;
		protocol.send();
	}
	
	/**
	 * Called at the start of every onRespond, so the clear and putLast calls below find both
	 * collections present.
	 */
	private void initCaches() {
		if(chatIdsMap == null){
			chatIdsMap = new HashList<>();
		}
		if(pendingIds == null){
			pendingIds = new UniqueList<>();
		}
	}

	@Override
	public boolean onSend(WriteBuffer wb) {
		wb.writeInt(requestType);
		return true;
	}

	@Override
	public void onRespond(ReadBuffer rb) {
		byte subCmd = rb.readByte();
		initCaches();
		AppLogger.logDebug("NsNormalGroupInfo sub0x" + subCmd);
		switch(subCmd){
			case 0x02:
			{
				ObjectManager objMgr = m_service.getObjectManager();
				// Every group listed here is removed from this map and gets its int via
				// setSelectedIndex2. Groups still in the map afterwards are set quiet.
				HashList<Integer, GroupInfo2> activeGroups = objMgr.getActiveNorGroups();
				int len = rb.readShort();
				AppLogger.logVerbose("NsNormalGroupInfo, 0x2, onRespond, size="+len);
				for(int i=0; i<len; ++i){
					int id = rb.readInt();
					byte b1 = rb.readByte();
					int reason = rb.readInt();
					GroupInfo2 group = objMgr.getNorGroup(id);
					group.setSelectedIndex2(reason);
					if(activeGroups.containsKey(Integer.valueOf(id)))
						activeGroups.remove(Integer.valueOf(id));
				}
				// groups not listed by the server any more
				len = activeGroups.size();
				for(int i=0; i<len; ++i){
					GroupInfo2 group = activeGroups.getAt(i);
					group.setQuiet(true);
				}
			}
			break;
			case 0x00:
				// The copy is taken before any 0x01 batch arrives, so it reflects the groups known
				// before this round.
				groupCache = m_service.getObjectManager().getNorGroupCopy();
				m_service.getObjectManager().getGroupBG().clearCoGroups();
				chatIdsMap.clear();
				pendingIds.clear();
			break;
			case 0x01:
			{
				int len = rb.readShort();
				AppLogger.logDebug("NsNormalGroupInfo len = "+len);
				for(int i=0; i<len; ++i){
					int id = rb.readInt();
					String name = rb.readUtf8String();
					int eId = rb.readInt();
					byte eStatus = rb.readByte();
					// A zero byte means pinned. An unpinned group stores sort order -1, so a byte
					// of 1 with orderPri 5 saves -1.
					boolean isPinned  = rb.readByte() == 0x00;
					int orderPri = rb.readShort();
					if(!isPinned) orderPri = -1;
					// Removing the group from the snapshot marks it as still present. A group
					// missing from the snapshot is fetched through getNorGroup instead.
					GroupInfo2 group = groupCache.remove(Integer.valueOf(id));
					if(group == null){
						group = m_service.getObjectManager().getNorGroup(id);
					}
					group.setName(name);
					group.setSortOrder(orderPri);
					group.setSelectedIndex2(eId);
					group.writeSettingType(eStatus);
					// These two bytes sit after eStatus and orderPri in each record, so reading
					// them here keeps the per-group layout aligned.
					byte noHonorStatus = rb.readByte();
					group.setDataType(noHonorStatus);
					boolean chatLock = (rb.readByte() == 0x01);
					group.setLocked(chatLock);

					m_service.sendPm(group);
					m_service.getObjectManager().replaceNorGroup(id);
					AppLogger.logDebug("NsNormal id = "+id+" eid="+eId+" eStatus="+eStatus+",chatLock="+chatLock);

					// Each group is attached to the co-group of its eId, and the co-groups are
					// sorted once after the whole batch rather than per group.
					m_service.getObjectManager().getGroupBG().addMemberToCoGroup(eId, group);

					String key = ChatTarget.makeHashKey(1,
							id);
					chatIdsMap.putLast(key, new String[] { name, "" + id });
					
					group.sendUpdateTask(false);
				}

				m_service.getObjectManager().getGroupBG().sortCoGroups();
				break;
			}
			case 0x03:
			{
				int len = rb.readShort();
				AppLogger.logVerbose("NsNormalGroupInfo, 0x3, onRespond, size="+len);
				for(int i=0; i<len; ++i){
					int id = rb.readInt();
					byte memberType = rb.readByte();
					int reason = rb.readInt();
					// The member type byte is mapped through toGroupType before it is stored as
					// the role.
					int type = toGroupType(memberType);
					GroupInfo2 group = m_service.getObjectManager().getNorGroup(id);
					group.setSelectedIndex2(reason);
					group.setRole(type);
				}
				break;
			}
			case 0x04:
			{
				int len = rb.readShort();
				for(int i=0; i<len; ++i){
					int id = rb.readInt();
					int reason = rb.readInt();
					GroupInfo2 group = m_service.getObjectManager().getNorGroup(id);
					// Every listed group has muteAlert turned on; none is turned off here.
					group.setMuteAlert(true);
					group.setSelectedIndex2(reason);
					AppLogger.logDebug("NsNormalGroupInfo 0x736 gid="+id);
				}
				break;
			}

			case 0x05:
			{
				int len = rb.readShort();
				for(int i=0; i<len; ++i){
					int id = rb.readInt();
					// As with the pin byte in 0x01, a zero byte means true, so 0x00 makes the
					// group quiet and any other value clears it.
					boolean isPinned = rb.readByte() == 0x00;
					GroupInfo2 group = m_service.getObjectManager().getNorGroup(id);
					group.setQuiet(isPinned);
				}
				break;
			}

			case 0x06:
			{
				int len = rb.readShort();
				for(int i = 0; i < len; ++i){
					int id = rb.readInt();
					GroupInfo2 group = m_service.getObjectManager().getNorGroup(id);
					// Listed groups are only set sticky; groups not listed keep their current
					// flag.
					group.setSticky(true);
				}
				break;
			}

			case 0x0F:
			{
				if(chatIdsMap != null)
					chatIdsMap.clear();
				if(pendingIds != null)
					pendingIds.clear();
				
				// groups left in the cache were not sent by the server
				LinkedList<String> removedIds = new LinkedList<String>();
				// The removed chats are keyed with type 1, built from each id left in the
				// snapshot.
				for(Integer id : groupCache.keys()){
					removedIds.add(ChatTarget.makeHashKey(1, id.intValue()));
				}
				for (String removedId : removedIds) m_service.getChatMsgManager().removeChat(removedId);
				
				// Each id left in the snapshot is also removed from the object manager, after its
				// chat has been removed.
				for(int i=0; i<groupCache.size(); ++i){
					m_service.getObjectManager().removeNorGroup(groupCache.keyAt(i).intValue());
				}

				// Once the list is reconciled, the user's last time is stamped in elapsed seconds
				// and the account manager is marked loaded before the login data is replaced.
				m_service.getCurrentUser().setLastTime(TimeUtil.getElapsedSeconds());
				m_service.getObjectManager().getAccountManager().setLoaded(true);
				m_service.getObjectManager().replaceUserAndLoginData();
				
				m_service.getMsgHandler().flush();

				m_service.getObjectManager().getGroupBG().checkPendingInvite();
				// The co-group ids filled during the 0x01 batches replace the stored enterprises,
				// and a depart group packet built from them is published.
				List<Integer> idList = m_service.getObjectManager().getGroupBG().listCoGroupIds();
				m_service.getObjectManager().replaceEnterprises(idList);
				m_service.sendPm(m_service.getObjectManager().getGroupBG().buildDepartGroupPM(true));
				break;
			}
		}
	}
	
	// maps the member type sent by the server to a group role
	private static int toGroupType(int memberType){
		// Member type 0 gives 2, 1 gives 4 and 2 gives 3; any other value falls through and gives
		// 0.
		int type = 0;
		switch(memberType){
		case 0:
			type = 2;
			break;
		case 1:
			type = 4;
			break;
		case 2:
			type = 3;
			break;
		}
		return type;
	}
}
