/*
 * Sends the contact queries of protocol 1150 (0x47e) and applies their replies. Each static helper
 * fetches the one instance registered under 1150, stores the request's parameters in its fields
 * and calls sendCommand, and writeCommandBody then writes those fields for that command. Commands
 * 5 and 9 share the status field, and commands 6 and 7 share the uids field. onRespond reads a
 * leading operation byte and dispatches on it. It updates FriendEntry objects from the
 * ObjectManager, then either posts an ObjectInfoMessage through sendPm or hands hash keys to the
 * file recorder, depending on the handler registry's current state.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.net.CCProtocolHandler;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.DepartMember;
import com.selnotec.main.objects.FriendEntry;
import com.selnotec.main.objects.ItemData;
import com.selnotec.main.objmgr.SettingData;
import com.selnotec.main.objmgr.ObjectManager;
import com.selnotec.main.objmgr.background.GroupInfoBackground;
import com.selnotec.main.processPM.ObjectInfoMessage;

import java.util.ArrayList;
import java.util.List;

public class ContactQueryProtocol extends RequestProtocol {
	
	/**
	 * Value written as the int body of commands 5 and 9; it stays -1 until sendStatus or
	 * sendStatusFlag sets it.
	 */
	private int status = -1;
	/**
	 * Bounds for command 13. Each is cast to one byte when written, so only the low 8 bits are
	 * sent; for example, 300 goes out as 44.
	 */
	private int rangeStart = 0;
	private int rangeEnd = 0;
	/**
	 * Id list for commands 6 and 7, which read its size and elements, so sendUids or sendUidList
	 * must set it before either command's body is written.
	 */
	private List<Integer> uids = null;
	
	public ContactQueryProtocol(CoService service) {
		// 1150 is 0x47e, the number in the command comments below.
		super(1150, service);
	}
	
	// NsCCLoginQuery 0x47e-0x4, push co-group query
	public static void sendQueryGroupPush(CCProtocolHandler ccHandler) {
	    // writeCommandBody has no case for command 4, so it is sent with no body.
	    AppLogger.logDebug("NsCCLoginQuery, sendNsCCLoginQueryPushCoGroup");
	    ((ContactQueryProtocol) ccHandler.getCCProtocol(1150)).sendCommand(4);
	}
	
	// NsCCLoginQuery 0x47e-0x5
	public static void sendStatus(CCProtocolHandler ccHandler, int status) {
		ContactQueryProtocol ccProtocol = (ContactQueryProtocol) ccHandler.getCCProtocol(1150);
		ccProtocol.setStatus(status);
		ccProtocol.sendCommand(5);
	}
	
	// NsCCLoginQuery 0x47e-0x6
	public static void sendUids(CCProtocolHandler ccHandler, List<Integer> uidList) {
		ContactQueryProtocol ccProtocol = (ContactQueryProtocol) ccHandler.getCCProtocol(1150);
		ccProtocol.setUids(uidList);
		ccProtocol.sendCommand(6);
	}
	
	// NsCCLoginQuery 0x47e-0x7: the strangers of a group; its reply refreshes the current group's details
	public static void sendUidList(CCProtocolHandler ccHandler, List<Integer> uidList) {
		// Command 7's body writes the list stored here.
		ContactQueryProtocol ccProtocol = (ContactQueryProtocol) ccHandler.getCCProtocol(1150);
	    ccProtocol.setUids(uidList);
		ccProtocol.sendCommand(7);
	}
	
	// NsCCLoginQuery 0x47e-0x9
	public static void sendStatusFlag(int status, boolean requested) {
		// Unlike the other helpers, this one reaches the handler through the CoService singleton.
		// The body written for command 9 is the stored status; the flag travels as
		// sendCommandWithParam's second argument, 1 for true and 0 for false.
		ContactQueryProtocol ccProtocol = (ContactQueryProtocol) CoService.getInstance().getProtocolHandler().getCCProtocol(1150);
		ccProtocol.setStatus(status);
		ccProtocol.sendCommandWithParam(9, requested ? 1 : 0);
	}
	
	// NsCCLoginQuery 0x47e-0xa
	public static void sendRequestAll(CCProtocolHandler ccHandler) {
		((ContactQueryProtocol) ccHandler.getCCProtocol(1150)).sendCommand(10);
	}
	
	// NsCCLoginQuery 0x47e-0xd
	public static void sendRange(CCProtocolHandler ccHandler, int start, int end) {
		ContactQueryProtocol ccProtocol = (ContactQueryProtocol) ccHandler.getCCProtocol(1150);
		ccProtocol.setRange(start, end);
		ccProtocol.sendCommand(13);
	}
	
	// NsCCLoginQuery 0x47e-0xe
	public static void sendRecent(CCProtocolHandler ccHandler) {
		((ContactQueryProtocol) ccHandler.getCCProtocol(1150)).sendCommand(14);
	}
	
	private void setStatus(int status) {
		this.status = status;
	}
	
	private void setRange(int start, int end) {
		this.rangeStart = start;
		rangeEnd = end;
	}
	
	private void setUids(List<Integer> uidList) {
		uids = uidList;
	}

	@Override
	public boolean writeCommandBody(int cmd, WriteBuffer buffer) {
		// Commands with no case here (4, 10 and 14) write nothing and still report success.
		switch (cmd) {
		case 7:
			// Commands 6 and 7 use the same layout: a short count followed by one int per id, in
			// list order.
			int size = uids.size();
			buffer.writeShort(size);
			for (Integer uid : uids) {
				buffer.writeInt(uid.intValue());
			}
			break;
			
		case 5:
			buffer.writeInt(status);
			break;
			
		case 6:
			buffer.writeShort(uids.size());
			for (Integer uid : uids) {
				buffer.writeInt(uid.intValue());
			}
			break;

		case 9:
			buffer.writeInt(status);
			break;
			
		case 13:
			// Both bounds are narrowed to single bytes, start first.
			buffer.writeByte((byte) rangeStart);
			buffer.writeByte((byte) rangeEnd);
			break;
		}
		
		return true;
	}

	@Override
	public boolean onRespond(int cmd, ReadBuffer buffer) {
		// The operation byte, not cmd, selects the branch; cmd is used only in case 9, where cmd
		// == 1 is passed on as a flag.
		int optype = buffer.readByte();
		AppLogger.logError("NsCCLoginQuery " + optype);
		
		switch (optype) {
		case 4: {
			// Each of the count entries is an int uid followed by a one-byte user type, read in
			// that order.
			int count = buffer.readShort();
			// State 3 selects the path that fills and posts a message; any other state only
			// records hash keys.
			boolean isAdmin = (m_service.getHandlerRegistry().getCurrentState() == 3);
			ObjectInfoMessage msg = ObjectInfoMessage.create(3);
			
			ObjectManager objMgr = m_service.getObjectManager();
			HashList<Integer, FriendEntry> listSp = objMgr.getFriendSpBG().getStarredFriends();
			// Set to count for the first loop, then raised to count plus the leftover entries once
			// both loops are done.
			msg.setLevel(count);
			for (int i = 0; i < count; ++i) {
				int uid = buffer.readInt();
				byte stat = buffer.readByte();
				FriendEntry fe = objMgr.getAccount(uid);
				fe.setUserType(stat);
				// uid 30 is not starred and stays in listSp. If it is present there, the second
				// loop writes it again and clears its star.
				if (uid != 30) {
				    fe.setStarred(true);
	                listSp.remove(Integer.valueOf(uid)); // what stays in the list was not in the response
				}
				
				if (!isAdmin)
					m_service.getFileRecorder().addKey(fe.getHashKey());
				else {
				    // Entries from the response fill message slots 0 to count-1.
				    fe.writeTo(msg, i);
				}

			}
			
			// add the other friends
			for (int i = 0; i < listSp.size(); ++i) {
			    FriendEntry fe = listSp.getAt(i);
                fe.setStarred(false);
                if (!isAdmin) {
                    m_service.getFileRecorder().addKey(fe.getHashKey());
                } else {
                    // Leftover entries continue after the response's slots; with count 3 and two
                    // leftovers, they fill slots 3 and 4.
                    fe.writeTo(msg, count + i);
                }
			}
			
			if (isAdmin) {
			    msg.setLevel(count + listSp.size());
			    // Nothing is posted when both the response and the leftover list are empty.
			    if (msg.getLevel() != 0)
			        m_service.sendPm(msg);
			}
			
			break;
		}
			
		case 5: {
			// Reply layout: an int id, then a UTF-8 name, which is stored with setName2 on the
			// co-group looked up by that id before the group is posted.
			int uptime = buffer.readInt();
			String content = buffer.readUtf8String();
			
			DepartMember dm = m_service.getObjectManager().getCoGroup(uptime);
			dm.setName2(content);
			m_service.sendPm(dm);
			break;
		}
			
		case 6: {
			// Each entry holds an int id, a nick, a remark, two colour bytes, a signature and a
			// thumb name, and they must be read in exactly this order.
			int count = buffer.readShort();
			
			ObjectInfoMessage msg = ObjectInfoMessage.create(3);
			ObjectManager objMgr = m_service.getObjectManager();
			msg.setLevel(count);
			for (int i = 0; i < count; ++i) {
				int uptime = buffer.readInt();
				String nick = buffer.readUtf8String();
				String remark = buffer.readUtf8String();
				byte[] color = buffer.readBytes(2);
				String signature = buffer.readUtf8String();
				String thumbPic = buffer.readUtf8String();
				FriendEntry fe = objMgr.getAccount(uptime);
				
				fe.setRemark(remark);
				fe.setThumbName(thumbPic);
				fe.setNickname(nick);
				fe.setAvatarFromBytes(color);
				fe.setSignature(signature);
				
				fe.writeTo(msg, i);
				// The entry is written into the message before replaceFriend is called for it.
				objMgr.replaceFriend(uptime);
			}
			
			// A count of 0 sends nothing.
			if (msg.getLevel() > 0)
				m_service.sendPm(msg);
			
			break;
		}
			
		case 7: {
			// The (int, byte) pairs are read only to advance the buffer; the reply just triggers a
			// refresh of the current group.
			int count = buffer.readShort();
			for (int i = 0; i < count; ++i) {
				buffer.readInt();
				buffer.readByte();
			}
			
			GroupInfoBackground gbg = m_service.getObjectManager().getFileBG(); 
			int gid = gbg.getCurrentGid();
			int gtype = gbg.getGroupType();
			// Type 3 refreshes a discussion and type 1 a group; any other type does nothing.
			if (gtype == 3)
				gbg.sendDiscussionDetails(gid, true);
			else if (gtype == 1)
				gbg.sendGroupDetails(gid, true);
			
			break;
		}
			
		case 9: {
			String content = "NsCCLoginQuery 0x47e-0x9, onRespond, ";
			// The early returns below stop before the rest of the body is read, so nothing is
			// applied for those ids or for a nonzero result.
			int uptime = buffer.readInt();
			int result = buffer.readByte();
			content += "uid= " + uptime + ", result= " + result;
			
			// these ids get no info update
			if (uptime == 694038984 || uptime == 0 || uptime == 5 || uptime == 2 || uptime == 14 || uptime == 12
					|| uptime == 11 || uptime == 6 || uptime == 1 || uptime == 20 || uptime == 30)
				return true;
			
			if (result != 0)
				return true;
			
			ObjectManager objMgr = m_service.getObjectManager();
			FriendEntry friend = objMgr.getAccount(uptime);
			FriendEntry fe = friend;
			
			// One byte is skipped before the remark.
			buffer.readByte();
			String remark = buffer.readUtf8String();
			String nickname = buffer.readUtf8String();
			String picUrl = buffer.readUtf8String();
			byte[] color = buffer.readBytes(2);
			String signature = buffer.readUtf8String();
			byte tag = buffer.readByte();
			String thumbPic = buffer.readUtf8String();
			// Masked, so the item count ranges from 0 to 255.
			int itemCount = buffer.readByte() & 0xFF;
			
			fe.setNickname(nickname);
			// the person's name, as the screens show it (the nick name query sets it the same way)
			fe.setName(nickname);
			fe.setRemark(remark);
			fe.setAvatarPath(picUrl);
			fe.setAvatarFromBytes(color);
			fe.setSignature(signature);
			fe.setAvatar(thumbPic);
			
			HashList<Integer, ItemData> listSp = fe.getItems();
			fe.clearItems();
			for (int i = 0; i < itemCount; ++i) {
				int id = buffer.readInt();
				String infoName = buffer.readUtf8String();
				int nsubItem = buffer.readInt();
				String path = buffer.readUtf8String();
				String title = buffer.readUtf8String();
				String urlUrl = buffer.readUtf8String();
				String bgKey = buffer.readUtf8String();
				
				// Items are looked up by id in the list taken before clearItems; when no item
				// matches, a new ItemData is created for this uid and id.
				ItemData itemData = listSp.get(Integer.valueOf(id));
				if (itemData == null)
					itemData = new ItemData(uptime, id);
				itemData.setInfoName(infoName);
				itemData.setInfoUrl(bgKey);
				// The sort key is the item's position in the response, starting at 0.
				itemData.setSortKey(i);
				
				itemData.setPath(path);
				itemData.setTitle(title);
				itemData.setUrl(urlUrl);
				itemData.setCount(nsubItem);
		        // Each item ends with a short attribute count followed by (int key, UTF-8 value)
		        // pairs.
		        int attNum = buffer.readShort();
                for(int in = 0; in < attNum; in++){
                    int attKey = buffer.readInt();
                    String value = buffer.readUtf8String();
                    itemData.putAttribute(attKey,value);
                }

				fe.addItem(itemData);
			}
			
			// Three strings follow the items and are read in wire order; they are stored as the
			// thumb name, nickname2 and tags respectively.
			String oldThumb = buffer.readUtf8String();
			String newThumb = buffer.readUtf8String();
			String remarkUrl = buffer.readUtf8String();
			
			// Any nonzero byte enables the chat flag, but only the exact value 1 marks a friend.
			boolean isChatFlag = buffer.readByte() != 0;
			boolean isFriend = buffer.readByte() == 1;
			
			fe.setFriend(isFriend);
			objMgr.getAccount(uptime).setAddable(isChatFlag);
			fe.setThumbName(oldThumb);
			fe.setNickname2(newThumb);
			AppLogger.logFatal("realTimeVoice ", "NsCCLoginQuery(onRespond) : remarkUrl=" + remarkUrl);
			fe.setTags(remarkUrl);
			// For these fixed ids the level is set and friend is forced to true, overriding the
			// isFriend value read above.
			if (uptime == 7) {
				fe.setLevel(3);
				fe.setFriend(true);
			}
			if (uptime == 24) {
				fe.setLevel(7);
				fe.setFriend(true);
			}
			if (uptime == 8) {
				fe.setLevel(4);
				fe.setFriend(true);
			}				
			if (uptime == 9) {
				fe.setLevel(5);
				fe.setFriend(true);
			}
			if (uptime == 23) {
				fe.setLevel(6);
				fe.setFriend(true);
			}
			String msg1 = content + ", isFriend= " + fe.isFriend();
			
			objMgr.replaceFriend(uptime);
			// In state 3 or 0 the friend is refreshed at once; otherwise its hash key is recorded
			// together with the cmd == 1 flag.
			boolean refreshNow = m_service.getHandlerRegistry().getCurrentState() == 3
					|| m_service.getHandlerRegistry().getCurrentState() == 0;
			if (!refreshNow)
				m_service.getFileRecorder().addKeyWithFlag(fe.getHashKey(), cmd == 1);
			else
			    m_service.refreshFriend(fe, cmd == 1);
			
			msg1 += ", refreshNow= " + refreshNow;
			
			break;
		}
			
		case 10: {
			SettingData setData = m_service.getBackgroundManager().getSettings();
			// onoff is read only so that it can be logged.
			byte onoff = buffer.readByte();
			byte pushincoming = buffer.readByte();
			boolean update = false;
			// Three more bytes follow only when pushincoming is 1; the third is skipped. Settings
			// are saved only in that case.
			if (pushincoming == 1) {
				update = true;
				byte voice = buffer.readByte();
				byte vibrate = buffer.readByte();
				buffer.readByte();
				setData.setMsgVoice(voice == 1);
				setData.setMsgVibrate(vibrate == 1);
			}
			
			if (update)
				setData.save();
			
			AppLogger.logInfo("0x47e-0x10, onlineFlag=" + onoff + ", msgFlag=" + pushincoming
					+ ", voice=" + setData.msgVoice + ", vibrate=" + setData.msgVibrate);
			
			break;
		}
			
		case 12: {
			// The count is unsigned, so 0 to 255 records.
			int uinNum = buffer.readUnsignedByte();
			
			if (uinNum != 0) {
				List<Integer> uinList = new ArrayList<Integer>();
				for (int i = 0; i < uinNum; ++i) {
					int uin = buffer.readInt();
					// user, nick and head are read as GBK, while signature and picUrl are read as
					// UTF-8; sex is read only to advance the buffer.
					String user = buffer.readGbkString();
					String nick = buffer.readGbkString();
					byte[] fontColor = buffer.readBytes(2);
					String head = buffer.readGbkString();
					String signature = buffer.readUtf8String();
					String picUrl = buffer.readUtf8String();
					byte sex = buffer.readByte();
					// This uin's record is read but not applied, and the loop moves on to the
					// next id.
					if (uin == 694038984) { 
						continue;
					}
					FriendEntry fe = m_service.getObjectManager().getAccount(uin);
					
					fe.setNickname(user);
					fe.setRemark(nick);
					fe.setAvatarFromBytes(fontColor);
					fe.setThumbName(head);
					fe.setSignature(signature);
					fe.setAvatarPath(picUrl);
					
					uinList.add(uin);
				}
				
				// The friend list is replaced only when ids arrived. Refreshing all friends and
				// switching to state 3 happen even when the count is 0, and state 3 changes how
				// cases 4, 9 and 14 handle later replies.
				m_service.getObjectManager().replaceFriendList(uinList);
			}
			
			ObjectManager objectMgr = m_service.getObjectManager();
			objectMgr.refreshAllFriends();
			m_service.getHandlerRegistry().switchState(3);
			
			break;
		}
			
		case 13:
			AppLogger.logVerbose("NsCCLoginQuery, 47e，query recently contact information");
			
			// The parsed recent contacts are applied first, then replaced, and then re-sent
			// starting from index 0.
			m_service.getObjectManager().updateRecently(buffer.readRecentContacts(m_service, false), false);
	        m_service.getObjectManager().replaceRecentlyContacts();
	        m_service.getObjectManager().getRecentlyBG().sendItemsFrom(0);
			
			break;
			
		case 14: {
			ObjectManager objMgr = m_service.getObjectManager();
			HashList<String, FriendEntry> listSp = new HashList<String, FriendEntry>();
			// Two lists, each a short count followed by int uins, are appended into one list keyed
			// by hash key in the order they arrive.
			int firstCount = buffer.readShort();
			for (int i = 0; i < firstCount; ++i) {
				int uin = buffer.readInt();
				FriendEntry fe = objMgr.getAccount(uin);
				listSp.putLast(fe.getHashKey(), fe);
			}
			
			int secondCount = buffer.readShort();
			for (int i = 0; i < secondCount; ++i) {
				int uin = buffer.readInt();
				FriendEntry fe = objMgr.getAccount(uin);
				listSp.putLast(fe.getHashKey(), fe);
			}
			
			boolean isAdmin = m_service.getHandlerRegistry().getCurrentState() == 3;
			
			int uinNumTotal = listSp.size();
			if (uinNumTotal != 0) {
				// In state 3 every entry goes into one message in list order; otherwise only their
				// hash keys are recorded.
				if (isAdmin) {
					ObjectInfoMessage msg = ObjectInfoMessage.create(3);
					msg.setLevel(uinNumTotal);
					for (int i = 0; i < uinNumTotal; ++i) {
						FriendEntry fe1 = listSp.getAt(i);
						fe1.writeTo(msg, i);
					}
					
					m_service.sendPm(msg);
				} else {
					for (int i = 0; i < uinNumTotal; ++i)
						m_service.getFileRecorder().addKey(listSp.keyAt(i));
				}
			}
			break;
		}
		}
		
		// Every operation byte, including ones without a branch, returns true; an unknown one
		// consumes only the first byte.
		return true;
	}
}
