/*
 * Fetches the latest record for a set of chat sessions with command 0x626 and writes its text,
 * time, type and note into each session, then saves them. sendRequest groups hash keys by session
 * type, with account 6 moved to type 4, stores every key as pending, and sends one request per
 * group. onRespond parses records whose layout depends on the object type and passes each one to
 * handleObject, which chooses between local and server data, updates the session and removes its
 * key from the pending list. When no keys remain, the timeout is unregistered and the file
 * recorder flushes. Otherwise the first call registers a 2000 ms timeout that fills the remaining
 * sessions from their own data.
 */
package com.selnotec.main.protocol;

import android.support.annotation.NonNull;

import com.yun.qiao.iminc.R;
import com.selnotec.main.chatMsg.ChatMessage;
import com.selnotec.main.chatMsg.segment.MsgData;
import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.CommonUtils;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.TimeoutListener;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.ChatSession;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objects.ContactGroup;
import com.selnotec.main.objects.ItemEntry2;
import com.selnotec.main.objects.ParsedIdPair;
import com.selnotec.main.objmgr.ObjectManager;
import com.selnotec.main.processPM.RecentPM;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;

/**
 * 0x626 获取最近使用
 */
public class GetRecentRecordProtocol extends BaseProtocol {

	/**
	 * type and ids belong to the group being sent; keys holds hash keys still waiting for a reply;
	 * timerStarted allows one timeout per batch; log gathers per-session notes.
	 */
	private int type = -1;
	private List<Integer> ids = null;
	private boolean timerStarted = false;
	private List<String> keys = null;
	private StringBuilder log = null;

	public GetRecentRecordProtocol(CoService coService) {
		super(0x626, coService);
	}

	@Override
	public boolean onSend(WriteBuffer msg) {
		int number = 0;
		msg.writeByte((byte) type);
		// The id count is a short, followed by each id as an int.
		msg.writeShort(ids.size());
		for(Integer number1:ids) {
			number = number1;
			msg.writeInt(number);
		}
		// ids is dropped after writing, so the next send needs a fresh setParams.
		ids = null;
		return true;
	}

	@Override
	public void onRespond(ReadBuffer readBuffer)
	{
		int i, num = 0, number = 0,tmpTime = 0;
		String text;
		int type = 0;
		String tmpArgs="";
		ChatSession musician = null;
		ObjectManager objectManager = m_service.getObjectManager();
		// Reply: an object type byte, a short record count, then records whose layout depends on
		// the type.
		int objType = readBuffer.readByte();
		int n = readBuffer.readShort();
		switch (objType)
		{
			case 0:
			{
				for (i=0; i<n; i++)
				{
					number = readBuffer.readInt();
					text = readBuffer.readUtf8String();
					musician = objectManager.getAccount(number);
					type = readBuffer.readInt();
					tmpTime = readBuffer.readInt();
					// For accounts 8, 9 and 24 the text is a JSON array whose first element
					// becomes the text. For account 8, element 3 is also posted as a RecentPM
					// index. A parse error leaves the text as received and is only logged.
					if (CommonUtils.containsValue(number,8,9,24))
					{
						JSONArray array ;
						try {
							array = new JSONArray(text);
							text = array.getString(0);
							if (number == 8) {
								num = array.getInt(3);
								RecentPM recentPM = RecentPM.createWithIndex(num);
								m_service.sendPm(recentPM);
							}
						}
						catch(Exception e)
						{
							AppLogger.logError("handleRecentObjChat JSONException id=" + number);
						}
					}
					// Type 0 records carry no argument string, so tmpArgs is still "" here.
					handleObject(musician, tmpTime, text, type, tmpArgs);
				}
				break;
			}
			case 1:
			{
				for (i=0; i<n; i++)
				{
					num = readBuffer.readInt();
					text = readBuffer.readUtf8String();
					// Types 1 to 3 share one layout (id, text, type, args, time) and differ only
					// in which ObjectManager lookup finds the session.
					musician = objectManager.getNorGroup(num);
					type = readBuffer.readInt();
					tmpArgs = readBuffer.readUtf8String();
					tmpTime = readBuffer.readInt();
					handleObject(musician, tmpTime, text, type, tmpArgs);
				}
				break;
			}
			case 2:
			{
				for (i=0; i<n; i++)
				{
					num = readBuffer.readInt();
					text = readBuffer.readUtf8String();
					musician = objectManager.getFriendSp(num);
					type = readBuffer.readInt();
					tmpArgs = readBuffer.readUtf8String();
					tmpTime = readBuffer.readInt();
					handleObject(musician, tmpTime, text, type, tmpArgs);
				}
				break;
			}
			case 3:
			{
				for (i=0; i<n; i++)
				{
					num = readBuffer.readInt();
					text = readBuffer.readUtf8String();
					musician = objectManager.getCoGroup(num);
					type = readBuffer.readInt();
					tmpArgs = readBuffer.readUtf8String();
					tmpTime = readBuffer.readInt();
					handleObject(musician, tmpTime, text, type, tmpArgs);
				}
				break;
			}
			case 4:
			{
				for (i=0; i<n; i++)
				{
					num = readBuffer.readInt();
					text = readBuffer.readUtf8String();
					// Type 4 accepts only account 6. Any other id ends onRespond, and the
					// remaining records are not read.
					if (num != 6){
						return;
					}
					musician = objectManager.getAccount(num);
					tmpTime = readBuffer.readInt();
					// Two ints are read, and the second overwrites the first, so only the second
					// becomes the record time.
					tmpTime = readBuffer.readInt();
					handleObject(musician, tmpTime, text, 0, "");
				}
				break;
			}
			// the server cleared these sessions: reset their drafts
			case 6:
			{
				// Type 6 has a sub type byte before its ids. Sub types other than 0, 1 and 3 find
				// no session, so those ids are read and skipped.
				int subType = readBuffer.readByte();
				for (i=0; i<n; i++)
				{
					num = readBuffer.readInt();
					musician = null;
					switch (subType)
					{
						case 0:
							musician = objectManager.getAccount(num);
							break;
						case 1:
							musician = objectManager.getNorGroup(num);
							break;
						case 3:
							musician = objectManager.getCoGroup(num);
							break;
						default:
							break;
					}
					if (musician != null)
					{
						musician.clearDraft();
						musician.setMuted(true);
						m_service.getFileRecorder().markDirty(musician.getHashKey());
					}
				}
				// One flush after the loop saves every session marked dirty above.
				m_service.getFileRecorder().flush(m_service);
				break;
			}
			default:break;
		}
	}

	/**
	 * Decides what each session shows. Past the limit, a fixed string resource replaces the text.
	 * When there is no local newest message, the local one is older than the server time, or it
	 * has a quote index, the server values stay. Otherwise the local message's display text, send
	 * id and content are used. Example: local time 100 and server time 120 keeps the server
	 * values.
	 */
	private void handleObject(ChatSession musician, int tmpTime, String text, int type, String tmpArgs)
	{
		ObjectManager objectManager = m_service.getObjectManager();
		ChatMessage msg = null;

		// local
		msg = m_service.getDataManager().getMsgTable(musician.getHashKey()).findNewest(m_service);
		// 判断超限的情况
		if (musician.isOverLimit((msg == null || msg.getTimestamp() < tmpTime) ? tmpTime : msg.getTimestamp()))
		{
			text = m_service.getString(R.string.pc_already_login_can_send_file);
		}
		else if (msg == null || msg.getTimestamp() < tmpTime || msg.getQuoteIndex() != 0)
		{
			if (log == null)
			{
				log = new StringBuilder();
			}
			log.append(",{").append(musician.getHashKey()).append(" ns ").append(tmpTime).append("} ");
		}

		else
		{
			msg.parseData();
			MsgData segment = msg.getParsedData();
			text = segment.getDisplayText(m_service);
			type = msg.getSendId();
			// Segments whose max length is 10 or 14 get an empty note instead of the message
			// content.
			if (CommonUtils.containsValue(segment.getMaxLength(), new int[]{10, 14}))
			{
				tmpArgs = "";
			}
			else
			{
				tmpArgs = msg.getContent();
			}
			if (log == null)
			{
				log = new StringBuilder();
			}
			log.append(",{").append(musician.getHashKey()).append(" db ").append(msg.getTimestamp()).append(" ").append(tmpTime).append("} ");
		}

		// Every branch ends here, so the chosen text, type and note are always written to the
		// session.
		musician.setDraftText(text);
		musician.setMuted(true);
		String note = ContactGroup.normalizeText(tmpArgs);
		if (musician instanceof ItemEntry2)
		{
			((ItemEntry2)musician).setSelectedIndex(type);
			((ItemEntry2)musician).setNote(note);
		}
		// Saved by its hash key (0 friend, 1 normal group, 2 discussion group, 3 co-group).
		objectManager.replaceObjectByKey(musician.getHashKey());

		m_service.getFileRecorder().markDirty(musician.getHashKey());

		if (keys != null)
		{
			// Removing the key marks this session as answered. After sendSingleRequest the keys
			// may already be null or empty, and then each call flushes immediately.
			keys.remove(musician.getHashKey());
		}

		if (keys == null || keys.size() == 0)
		{
			// Once every key is answered, unregistering keeps the timeout from refilling sessions
			// that already have data, and the flush saves them.
			m_service.getNetConnector().getNetWorkMgr().unregister(0x626, null);
			if (log != null)
			{
				log.replace(0, log.length(), "");
			}
			m_service.getFileRecorder().flush(m_service);
		}
		else
		{
			// setKeys resets timerStarted, so each batch registers at most one timeout, on its
			// first answered session.
			if (!timerStarted)
			{
				timerStarted = true;
				if (keys.size() != 0)
				{
					// sessions not answered within 2 s are filled from their local data
					m_service.getNetConnector().getNetWorkMgr().register(0x626, null, 2000, new TimeoutListener() {
						@Override
						public void onTimeout(String arg, long key) {
							if (keys != null)
							{
								// The keys are copied because handleObject removes them from keys,
								// which would shift the list while it is being walked.
								List<String> copy = new LinkedList<>();
								for (int i = 0; i < keys.size(); i++)
								{
									copy.add(keys.get(i));
								}
								ChatSession item = null;
								for (String hashKey : copy)
								{
									item = m_service.getObjectManager().getChat(hashKey);
									// With time 0 and type -1, a local newest message that exists
									// and has no quote index replaces the values; otherwise the
									// session keeps its current draft and note.
									handleObject(item, 0, item.getDraftText(), -1,
											item instanceof ItemEntry2 ? ((ItemEntry2) item).getNote() : "");
								}
								keys.clear();
								if (log != null)
								{
									log.replace(0, log.length(), "");
								}
								m_service.getFileRecorder().flush(m_service);
							}
						}
					});
				}
			}
		}
	}

	public static void sendRequest(CoService coService, @NonNull List<String> hashKeyList) {
		// An empty list returns before any state changes, so earlier pending keys are kept.
		if (hashKeyList.size() == 0) { return; }
		HashList<Integer, List<Integer>> structure = new HashList<>();
		int[] parsed = new int[2];
		for (String hashKey : hashKeyList)
		{
			ChatTarget.parseHashKeyInto(hashKey, parsed);
			// Account 6 is grouped under type 4, the record type that onRespond reads only for
			// account 6.
			if ((parsed[0] == 0) && (parsed[1] == 6))
			{
				parsed[0] = 4;
			}
			// HashList keeps insertion order, so groups are sent in the order their first key
			// appears.
			List<Integer> value = structure.get(parsed[0]);
			if (value == null)
			{
				value = new LinkedList<Integer>();
				structure.putLast(parsed[0], value);
			}
			value.add(parsed[1]);
		}

		GetRecentRecordProtocol p = (GetRecentRecordProtocol) coService.getProtocolHandler().getCCProtocol(0x626);
		// Keys are stored before any send so that every reply in the batch can remove its own key.
		p.setKeys(hashKeyList);
		List<Integer> list = null;
		for (int i = 0; i < structure.size(); i++)
		{
			list = structure.getAt(i);
			if ((list != null) && (list.size() != 0))
			{
				p.setParams(mapObjectType(structure.keyAt(i)), list);
				p.send();
			}
		}
	}

	public static void sendSingleRequest(CoService coService, String hashKey) {
		List<Integer> numbers = new ArrayList<>();
		// The session is looked up in the recent list and sent alone. keys is left as it is, so a
		// pending batch is not reset.
		ParsedIdPair item = coService.getObjectManager().getRecentlyBG().getRecentList().get(hashKey);
		if (item == null)
		{
			AppLogger.logInfo("msgInfo", "NsGetNetRecordRecent1, 0x626,sendNsGetOneNetRecordRecent1,no this obj");
			return;
		}

		int type = item.getMajor();
		int idx = item.getMinor();
		numbers.add(idx);
		type = ((type == 0) && (idx == 6)) ? 4 : type;

		GetRecentRecordProtocol p = (GetRecentRecordProtocol) coService.getProtocolHandler().getCCProtocol(0x626);
		p.setParams(mapObjectType(type), numbers);
		p.send();
	}

	private void setKeys(@NonNull List<String> hashKeyList) {
		keys = new LinkedList<>();
		for (String hashKey : hashKeyList)
		{
			keys.add(hashKey);
		}
		log = new StringBuilder();
		timerStarted = false;
	}

	private void setParams(int type, List<Integer> ids) {
		this.type = type;
		this.ids = ids;
	}

	/**
	 * Maps a session type to the record type on the wire: they are the same numbers (0 friend,
	 * 1 normal group, 2 discussion group, 3 co-group, 4 the assistant account 6), as onRespond
	 * reads them back; any other type becomes 0.
	 */
	private static int mapObjectType(int type) {
		return (type >= 0 && type <= 4) ? ChatTarget.toServerType(type) : 0;
	}
}
