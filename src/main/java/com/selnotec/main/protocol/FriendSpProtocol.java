/*
 * Sends and handles friend-list operations under protocol id 1108. Each static sender looks up the
 * protocol object for that id, stores its arguments in fields, and calls sendCommand with a
 * sub-command number. writeCommandBody then writes only the fields that sub-command uses, so the
 * setters must run before sendCommand, and fields from earlier calls stay until they are
 * overwritten. onRespond reads the sub-command byte from the reply and updates accounts and lists
 * through the object manager and its friend-list background object. It then notifies the UI with
 * process messages via sendPm.
 */
package com.selnotec.main.protocol;

import com.yun.qiao.iminc.R;
import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objects.FriendEntry;
import com.selnotec.main.objects.FriendList;
import com.selnotec.main.objmgr.ObjectManager;
import com.selnotec.main.processPM.FriendSpMessage;
import com.selnotec.main.processPM.GroupSettingProcess;
import com.selnotec.main.processPM.LoginRequest;
import com.selnotec.main.processPM.ObjectInfoMessage;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FriendSpProtocol extends RequestProtocol {
	/**
	 * These fields hold the arguments of the latest request, and writeCommandBody reads each one
	 * only for certain sub-commands. spId is used by 0, 3, 4, 6 and 7, and targetId by 2, 3, 5, 6,
	 * 7 and 11. spName is used by 1 and 5, fid by 9, idList by 11, the two arrays by 10, and name,
	 * info and urls by 4.
	 */
	private int spId=-1;
	private int targetId=-1;
	private String spName = null;
	private int fid=-1;
	private List<Integer> idList=null;
	private int[] idArray=null;
	private int[] valueArray=null;
	private String name=null;
	private String info=null;
	private String urls=null;
	
	public FriendSpProtocol(CoService service){
		// The protocol is registered under id 1108, the same id every static sender passes to
		// getCCProtocol.
		super(1108, service);
	}
	
	//删除单个好友或分类
	public static void sendRemoveFriendSp(CoService coService, int spId){
		FriendSpProtocol friendProtocol = (FriendSpProtocol)coService.getProtocolHandler().getCCProtocol(1108);
		friendProtocol.setSpId(spId);
		// Sub-command 0 sends only spId. The delete flag in the reply decides whether the friend
		// is removed, moved to the default list or detached (see handleFriendRemoval).
		friendProtocol.sendCommand(0);
	}
	
	//移动单个好友
	public static void sendMoveFriendSp(CoService coService, int spId, int targetId){
		FriendSpProtocol friendProtocol = (FriendSpProtocol)coService.getProtocolHandler().getCCProtocol(1108);
		friendProtocol.setSpId(spId);
		friendProtocol.setTargetId(targetId);
		// Example: sendMoveFriendSp(s, 7, 3) sends sub-command 3 with the body int 7 followed by
		// int 3.
		friendProtocol.sendCommand(3);
	}
	
	//删除非空分类
	public static void sendDeleteFriendSp(CoService coService, int targetId){
		FriendSpProtocol friendProtocol = (FriendSpProtocol)coService.getProtocolHandler().getCCProtocol(1108);
		friendProtocol.setTargetId(targetId);
		friendProtocol.sendCommand(2);
	}
	//创建分类
	public static void sendCreateFriendSp(CoService coService, String spName){
		FriendSpProtocol friendProtocol = (FriendSpProtocol)coService.getProtocolHandler().getCCProtocol(1108);
		friendProtocol.setSpName(spName);
		friendProtocol.sendCommand(1);
	}
	//分类改名
	public static void sendRenameFriendSp(CoService coService, int targetId, String spName){
		FriendSpProtocol friendProtocol = (FriendSpProtocol)coService.getProtocolHandler().getCCProtocol(1108);
		friendProtocol.setTargetId(targetId);
		friendProtocol.setSpName(spName);
		friendProtocol.sendCommand(5);
	}
	//设置黑名单
	public static void sendSetBlackListMember(int spId, boolean bOn){
		FriendSpProtocol friendProtocol = (FriendSpProtocol)CoService.getInstance().getProtocolHandler().getCCProtocol(1108);
		friendProtocol.setSpId(spId);
		// bOn true sends sub-command 6 and false sends 7. Both replies reach handleBlackListResult
		// with isAdd matching that choice.
		friendProtocol.sendCommand(bOn?6:7);
	}
	//设置默认好友分类
	public static void sendSetDefaultFriendSp(CoService coService, int fid){
		FriendSpProtocol friendProtocol = (FriendSpProtocol)coService.getProtocolHandler().getCCProtocol(1108);
		friendProtocol.setFid(fid);
		friendProtocol.sendCommand(9);
	}
	//改变好友分类中的成员
	public static void sendSetFriendSpMembers(CoService coService, List<Integer> idList, int oldId){
		FriendSpProtocol friendProtocol = (FriendSpProtocol)coService.getProtocolHandler().getCCProtocol(1108);
		friendProtocol.setTargetId(oldId);
		friendProtocol.setIdList(idList);
		// The old id travels in targetId. The reply (case 11) gives each listed account a
		// groupType equal to that id.
		friendProtocol.sendCommand(11);
	}
	//分类排序
	public static void sendSortFriendSps(CoService coService, int[] idArray, int[] valueArray){
		FriendSpProtocol friendProtocol = (FriendSpProtocol)coService.getProtocolHandler().getCCProtocol(1108);
		friendProtocol.setIdArray(idArray);
		friendProtocol.setValueArray(valueArray);
		// Both arrays are copied by their setters. writeCommandBody pairs them by index, so
		// valueArray must be at least as long as idArray.
		friendProtocol.sendCommand(10);
	}
	
	//实时语音
	public static void sendRealTimeVoiceSp(CoService service, int id, String name, String info, String urls){
		FriendSpProtocol afProtocol = (FriendSpProtocol)service.getProtocolHandler().getCCProtocol(1108);
		afProtocol.setSpId(id);
		afProtocol.setName(name);
		afProtocol.setInfo(info);
		afProtocol.setUrls(urls);
		// Sub-command 4 reuses spId for the account id. name and info are sent as UTF-8 and urls
		// as GBK.
		afProtocol.sendCommand(4);
	}
	
	private void setName(String name){
		this.name = name;
	}
	private void setInfo(String info){
		this.info = info;
	}
	private void setUrls(String urls){
		this.urls = urls;
	}
	private void setSpId(int spId){
		this.spId = spId;
	}
	private void setSpName(String spName){
		this.spName = spName;
	}
	private void setTargetId(int targetId){
		this.targetId = targetId;
	}
	private void setFid(int fid){
		this.fid = fid;
	}
	private void setIdList(List<Integer> idList){
		this.idList = idList;
	}
	private void setIdArray(int[] arr){
		// arr must not be null, because its length is read. An empty array returns before the copy
		// and leaves whatever idArray held from an earlier call. Otherwise the elements are
		// copied, so later changes by the caller do not reach the request.
		final int len = arr.length;
		if (len==0) return;//参数错误
		idArray = new int[len];
		for (int i=0;i< len;i++){
			idArray[i] = arr[i];
		}
	}
	private void setValueArray(int[] arr){
		// The rule matches setIdArray: an empty array keeps the previous valueArray.
		final int len = arr.length;
		if (len==0) return;//参数错误
		valueArray = new int[len];
		for (int i=0;i< len;i++){
			valueArray[i] = arr[i];
		}
	}


	@Override
	public boolean writeCommandBody(int CMD, WriteBuffer wBuf) {
		AppLogger.logInfo("spManager", "NsManagerFriend, onSend, subCMD= " + CMD);
		// Any sub-command not listed here writes no body but still returns true.
		switch(CMD){
			case 0://删除好友或删除分类
				wBuf.writeInt(spId);
				break;
			case 1://创建分类
				wBuf.writeUtf8String(spName);
				break;
			// Cases 6 and 7 have no break, so after writing spId they continue into case 2, which
			// writes targetId. The body is int spId followed by int targetId.
			case 6:
			case 7:
				wBuf.writeInt(spId);
			case 2://删除非空分类
				wBuf.writeInt(targetId);
				break;
			case 3://移动好友
				wBuf.writeInt(spId);
				wBuf.writeInt(targetId);
				break;
			case 4://实时语音
				wBuf.writeInt(spId);
				// The byte 3 is the number of typed fields that follow. Each field is a type byte
				// (0 name, 1 info, 2 urls) followed by its string.
				wBuf.writeByte((byte)3);
				
				wBuf.writeByte((byte)0);
				wBuf.writeUtf8String(name);
				wBuf.writeByte((byte)1);
				wBuf.writeUtf8String(info);
				wBuf.writeByte((byte)2);
				wBuf.writeGbkString(urls);
				
				AppLogger.logFatal("realTimeVoice ", "测试 NsManagerFriend(onSend) : id="+spId
						+",name="+name
						+",info-="+info
						+",urls="+urls
						);
				break;
			case 5:
				wBuf.writeInt(targetId);
				wBuf.writeUtf8String(spName);
				break;
			case 9://设置默认分类
				wBuf.writeInt(fid);
				break;
			case 10:
				// The count is written as a short, followed by one (id, value) int pair per entry.
				// With an idArray of length 2, the body is the short 2 and then four ints.
				wBuf.writeShort(idArray.length);
				for (int i=0;i<idArray.length;i++){
					wBuf.writeInt(idArray[i]);
					wBuf.writeInt(valueArray[i]);
				}
				break;
			case 11://好友分类中的成员更改
				wBuf.writeInt(targetId);
				// The body is targetId, a short count, then one int per id in idList order.
				wBuf.writeShort(idList.size());
				for (int i=0; i< idList.size(); i++){
					wBuf.writeInt(idList.get(i));
				}
				break;
		}
		return true;
	}
	
	@Override
	public void onRespond(ReadBuffer rBuf) {
		// Every reply starts with the sub-command byte, matching the one that was sent.
		final byte CMD = rBuf.readByte();
		AppLogger.logInfo("spManager", "NsManagerFriend, onRespond, subid= " + CMD);
		switch (CMD){
			case 0:// del obj or spId
				int spId = rBuf.readInt();
				// The delete-flag byte is read only when result is 0 or 4. Any other result leaves
				// the rest of the reply unread and changes nothing locally.
				byte result = rBuf.readByte();
				if (result==0 || result == 4)
					handleFriendRemoval(spId, rBuf.readByte());
				break;
			case 1://add spid
				// The name comes before the status byte, and the new list id follows only on
				// status 0. On any other status the UI gets a FriendSpMessage with sub-command 14
				// that names the list.
				String spName = rBuf.readUtf8String();
				if (rBuf.readByte() == 0)
					addFriendSp(rBuf.readInt(), spName);
				else
					notifyFriendSpCreated(spName);
				break;
			case 2://del spid
				int spId1 = rBuf.readInt();
				if (rBuf.readByte() == 0){//success
					removeFriendSp(spId1);
				} else {
					m_service.sendTextToUi(m_service.getResources().getString(R.string.fail_to_delete_non_default_friend_sp));
				}
				break;
			case 3://move obj
				int spId3 = rBuf.readInt();
				int targetId = rBuf.readInt();
				if (rBuf.readByte()==0){
					// A successful move is applied only when the current user is not limited
					// (sequence 0 and not verified). A failed move is rolled back with cancelMoveFriend.
					if (m_service.getCurrentUser().getSequence()!=0 || m_service.getCurrentUser().getVerified())
						moveFriendSp(spId3, targetId);
				} else {
					// On a non-zero status this calls collapseSp with the account and the target
					// list, but only if both exist locally.
					changeFriendSpMember(spId3, targetId);
				}
				break;
			case 4://实时语音
				final byte rst = rBuf.readByte();
				AppLogger.logFatal("realTimeVoice ", "测试 NsManagerFriend(onRespond) : success="+rst);
				if (rst ==0){
					// On success, id is the account to update and len is a byte count of (type,
					// UTF-8 value) items. Type 0 sets the name, 1 the signature and 2 the avatar
					// path; other types are read and ignored.
					final int id = rBuf.readInt();
					FriendEntry fe = m_service.getObjectManager().getAccount(id);
					int len = rBuf.readByte();
					for (int i=0;i< len;i++){
						int type = rBuf.readByte();
						String value = rBuf.readUtf8String();
						if (type== 0)
							fe.setName(value);
						if (type== 1)
							fe.setSignature(value);
						if (type== 2)
							fe.setAvatarPath(value);
					}
					
					m_service.sendPm(fe);
				}
				
				break;
			case 5://重命名spid
				int spId5 = rBuf.readInt();
				if (rBuf.readByte()==0){//success
					String spName5 = rBuf.readUtf8String();
					FriendList friendList = m_service.getObjectManager().getFriend(spId5);
					friendList.setName(spName5);
					m_service.sendPm(friendList);
				} else {
					m_service.sendTextToUi(m_service.getResources().getString(R.string.fail_to_modify_non_default_friend_sp));
				}
				break;
			case 6://增加到黑名单
				// Both blacklist replies are an account id followed by a result byte. Java
				// evaluates arguments left to right, so the int is read before the byte.
				handleBlackListResult(rBuf.readInt(), rBuf.readByte(), true);
				break;
			case 7://从黑名单移除
				handleBlackListResult(rBuf.readInt(), rBuf.readByte(), false);
				break;
			case 9:
				int spId9 = rBuf.readInt();
				if (rBuf.readByte() == 0){//success
					setDefaultFriendSp(spId9);
				}
				break;
			case 10:
				if (rBuf.readByte() == 0){//order changed
					List<Integer> idList 	= new ArrayList<Integer>();
					List<Integer> valueList = new ArrayList<Integer>();
					HashList<Integer, Integer> hash = new HashList<Integer, Integer>();
					// A reply with status 0 carries a short count of (id, value) int pairs. They
					// go into hash in arrival order, and the whole map is passed to
					// updateFriendSps.
					int len = rBuf.readShort();
					for(int i=0;i< len;i++){
						int tid = rBuf.readInt();
						int value=rBuf.readInt();
						idList.add(tid);
						valueList.add(value);
						hash.putLast(tid, value);
					}
					
					m_service.getObjectManager().getFriendSpBG().updateFriendSps(hash);
				} else {
					m_service.sendTextToUi(m_service.getResources().getString(R.string.fail_to_sort_friend_sp));
				}
				break;
			case 11://好友分类中的成员更改
				int oldId = rBuf.readInt();
				// The reply layout is the target list id, a short failure count, a short count,
				// then that many ids of accounts that moved.
				int failCount= rBuf.readShort();
				int len=rBuf.readShort();
				ObjectManager objMgr = m_service.getObjectManager();
				FriendList oldFl = objMgr.getFriend(oldId);
				List<Integer> cList = new LinkedList<Integer>();
				ObjectInfoMessage oim = ObjectInfoMessage.create(3);;
				oim.setLevel(len);
				for (int i=0;i< len;i++){
					int id = rBuf.readInt();
					cList.add(id);
					FriendEntry fe = objMgr.getAccount(id);
					// Each account is first removed from the list its current groupType names, if
					// that list exists. It is then given groupType oldId and written into oim at
					// slot i.
					int newId = fe.getGroupType();
					if (objMgr.containsFriend(newId)){
						objMgr.getFriend(newId).removeMember(id);
					}
					fe.setGroupType(oldId);
					fe.writeTo(oim, i);
				}
				
				//失败失败的msg
				FriendSpMessage fsm = FriendSpMessage.createWithSubCmd(15);
				fsm.setBatchChangeSpFailCount(failCount);
				fsm.setAddId(0, oldId);
				fsm.setBatchChangeSpFids(cList);
				m_service.sendPm(fsm);
				
				long time = System.currentTimeMillis();
				// With no moved ids, the list reload, the full refresh and the ObjectInfoMessage
				// are all skipped.
				if (cList.size()>0){
					oldFl.loadMembers(cList);//好友分类中移除
					objMgr.replaceFriendList(cList);//添加到好友分类中
					objMgr.getFriendSpBG().sendRefreshAll();
					m_service.sendPm(oim);
				}
				time = System.currentTimeMillis();
				break;
		}
	}
	
	//添加分类
	private void addFriendSp(int spId, String spName){
		boolean spExists = m_service.getObjectManager().containsFriend(spId);
		// A list id that already exists is left alone, so a repeated reply does not add it twice.
		if (!spExists){
			m_service.getObjectManager().getFriendSpBG().addFriendSp(spId, spName);
		}
	}
	//删除分类 
	private void removeFriendSp(int spId){
		boolean spExists = m_service.getObjectManager().containsFriend(spId);
		// Only list ids known locally are deleted.
		if (spExists){
			m_service.getObjectManager().getFriendSpBG().deleteFriendSp(spId);
		}
	}
	//移动好友
	private void moveFriendSp(int uid, int spId){
		boolean accountExists = m_service.getObjectManager().containsAccount(uid);
		boolean spExists= m_service.getObjectManager().containsFriend(spId);
		if (accountExists && spExists){
			m_service.getObjectManager().getFriendSpBG().moveFriendToSp(uid, spId);
		}
	}
	//设置默认分类
	private void setDefaultFriendSp(int spId){
		// spId here is an account id. The account is moved into list 102, the list
		// handleFriendRemoval treats as the default, and only when both exist.
		boolean accountExists = m_service.getObjectManager().containsAccount(spId);
		boolean spExists= m_service.getObjectManager().containsFriend(102);
		if (accountExists && spExists){
			m_service.getObjectManager().getFriendSpBG().moveFriendToSp(spId, 102);
		}
	}
	
	private void changeFriendSpMember(int oldId, int newId){
		boolean accountExists = m_service.getObjectManager().containsAccount(oldId);
		boolean spExists= m_service.getObjectManager().containsFriend(newId);
		if (accountExists && spExists){
			m_service.getObjectManager().getFriendSpBG().collapseSp(oldId, newId);
		}
	}
	
	private void notifyFriendSpCreated(String name){
		FriendSpMessage fsm = FriendSpMessage.createWithSubCmd(14);
		fsm.setOneSpName(name);
		m_service.sendPm(fsm);
	}
	
	//处理好友移除
	private void handleFriendRemoval(int spId, byte delFlag){
		final boolean accountExists = m_service.getObjectManager().containsAccount(spId);
		if (accountExists){
			FriendEntry fe = m_service.getObjectManager().getAccount(spId);
			if (fe==null) return;
			FriendList oldList = m_service.getObjectManager().getFriend(fe.getGroupType());
			// Flag 1 removes the friend completely: its chat, its recent entry, its list
			// membership and then the account itself. That is followed by a GroupSettingProcess
			// (sub-command 4, result 0) and a LoginRequest (sub-command 9) for the chat key.
			if (delFlag==1){//remove
				final String chatTarget = ChatTarget.makeHashKey(0, spId);
				
				m_service.getChatMsgManager().removeChat(chatTarget);
				m_service.getObjectManager().getRecentlyBG().removeRecent(chatTarget, true);
				
				oldList.removeMember(spId); //remove from old list
				
				m_service.getObjectManager().getFriendSpBG().notifySpChange(spId, oldList.getId());//move
				// This status change looks the entry up by id, so it must come before
				// removeAccount.
				m_service.getObjectManager().getAccount(spId).setStatus(-2);//change state
				//删除spId
				m_service.getObjectManager().removeAccount(spId);
				
				GroupSettingProcess gsp = GroupSettingProcess.ofSubCmd(4);
				gsp.setFid(0, spId);gsp.setResult((byte)0); 
				m_service.sendPm(gsp);
				
				LoginRequest lr = LoginRequest.create(9);
				lr.setHashKey(chatTarget);
				m_service.sendPm(lr);
			} else {
				FriendList default_fl=m_service.getObjectManager().getFriend(102);
				// With flag 0 and a default list present, an entry already in the default list is
				// dropped from it and detached (groupType -1, mode 2). Any other entry is moved to
				// list 102 with status 2. Any other flag, or no default list, only detaches the
				// entry from its old list.
				if (default_fl!=null && delFlag==0){//move
					if (fe.getGroupType() == default_fl.getId()){//默认分类中只需从那里移除
						default_fl.removeMember(spId); 
						m_service.getObjectManager().getFriendSpBG().notifySpChange(spId, default_fl.getId());//move
						fe.setGroupType(-1);
						fe.setMode(2);//删除在线状态
					} else {
						moveFriendSp(spId, 102);
						m_service.getObjectManager().getAccount(spId).setStatus(2);
					}
				} else {
					oldList.removeMember(spId);
					fe.setGroupType(-1);
					fe.setMode(2);//删除在线状态
				}
				// Every branch that does not remove the account ends by sending the updated entry
				// to the UI.
				m_service.sendPm(fe);
			}
		}
	}

	private void handleBlackListResult(final int id, final byte result, final boolean isAdd){
		// The GroupSettingProcess (sub-command 8) reports the id, the direction and the result to
		// the UI even on failure. Only result 0 changes local state.
		GroupSettingProcess gsp = GroupSettingProcess.ofSubCmd(8);
		gsp.setFid(0, id);gsp.setFlagThirteen(0,isAdd);gsp.setResult(result);
		AppLogger.logInfo("debugTest", "NsManagerFriend,respondSetBlackListMember, "+id+" , "+result+" , "+isAdd);
		m_service.sendPm(gsp);
		if (result==0){//success
			m_service.getObjectManager().getFriendSpBG().setSpExpanded(id, isAdd);
			final FriendEntry fe = m_service.getObjectManager().getAccount(id);
			// A full refresh is sent only when the entry's mode is not 2.
			if (fe.getMode() != 2){
				m_service.getObjectManager().getFriendSpBG().sendRefreshAll();
			}
			m_service.sendPm(fe);
		}
	}
	
}
