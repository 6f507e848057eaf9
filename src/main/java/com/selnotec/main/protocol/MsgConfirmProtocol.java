/*
 * Builds JSON requests about message read-confirmation under protocol 2307 and applies the replies
 * to cached chat messages. Each static sender writes its JSON into the shared static payload and
 * calls sendCommand with its sub-command: 0 confirm, 1 query, 2 batch status, 3 per-member info.
 * writeCommandBody copies that payload out as a UTF-8 string, so it must be built immediately
 * before each send. Replies arrive as GBK JSON text. Sub-commands 0, 2 and 3 update matching
 * ChatMessage records and post a ChatRequest with sub-command 86. Sub-command 1 posts a
 * MessageAckPacket and asks for contact details of the listed members.
 */
package com.selnotec.main.protocol;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yun.qiao.iminc.R;
import com.selnotec.main.chatMsg.ChatMessage;
import com.selnotec.main.chatMsg.MessageQueue;
import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.processPM.ChatRequest;
import com.selnotec.main.processPM.MessageAckPacket;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgConfirmProtocol extends RequestProtocol
{
	/**
	 * Holds the value from the last setTarget call. Reply 2 uses it to find the message when
	 * chat_seq is 0, and reply 1 uses it as the packet's fingerprint.
	 */
	private String target;
	/**
	 * Static, so every instance shares it and it holds only the most recently built request.
	 */
	private static String payload;

	public MsgConfirmProtocol(CoService service)
	{
		super(2307, service);
	}

	public static void sendConfirm(CoService coService, String hashKey, int sender, int chatSeq)
	{
		MsgConfirmProtocol msgConfirmProtocol = (MsgConfirmProtocol) coService.getProtocolHandler().getCCProtocol(2307);
		// The hash key is split on '&' into type and group, for example "1&20" gives type "1" and
		// gid "20". These go out as JSON strings here, not as the ints the other senders use. A
		// key with no '&' throws ArrayIndexOutOfBoundsException before anything is sent.
		String[] split = hashKey.split("&");
		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("subid", 0);
			jsonObject.put("type", split[0]);
			jsonObject.put("gid", split[1]);
			jsonObject.put("sender", sender);
			jsonObject.put("chat_seq", chatSeq);
			jsonObject.put("confirm_time", TimeUtil.getElapsedSeconds());

		}catch (JSONException e)
		{
			e.printStackTrace();
		}
		// If a put fails, the object holds only the fields added before it, and that partial JSON
		// is still sent.
		payload = jsonObject.toString();

		msgConfirmProtocol.sendCommand(0);
	}

	public static void sendConfirmQuery(CoService coService, String hashKey, int chatSeq)
	{
		MsgConfirmProtocol msgConfirmProtocol = (MsgConfirmProtocol) coService.getProtocolHandler().getCCProtocol(2307);

		int[] strings = ChatTarget.parseHashKey(hashKey);
		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("type", strings[0]);
			jsonObject.put("gid", strings[1]);
			jsonObject.put("chat_seq", chatSeq);


		}catch (JSONException e)
		{
			e.printStackTrace();
		}
		payload = jsonObject.toString();

		msgConfirmProtocol.sendCommand(1);
	}

	public static void sendConfirmBatch(CoService coService, String hashKey, int chatSeq, String target)
	{
		MsgConfirmProtocol msgConfirmProtocol = (MsgConfirmProtocol) coService.getProtocolHandler().getCCProtocol(2307);

		int[] strings = ChatTarget.parseHashKey(hashKey);
		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("type", strings[0]);
			jsonObject.put("gid", strings[1]);
			JSONArray jsonArray = new JSONArray();
			// chat_seq is sent as a one-element array here, for example [57], unlike the plain
			// number in the query request.
			jsonArray.put(chatSeq);
			jsonObject.put("chat_seq",jsonArray );

		}catch (JSONException e)
		{
			e.printStackTrace();
		}
		payload = jsonObject.toString();

		// The target must be stored before sending, because the reply handlers read it back from
		// this instance.
		msgConfirmProtocol.setTarget(target);
		msgConfirmProtocol.sendCommand(2);
	}

	public void setTarget(String target)
	{
		this.target = target;
	}

	public static void sendConfirmInfo(CoService coService, String hashKey, int uid, int chatSeq)
	{
		MsgConfirmProtocol msgConfirmProtocol = (MsgConfirmProtocol) coService.getProtocolHandler().getCCProtocol(2307);

		int[] strings = ChatTarget.parseHashKey(hashKey);
		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("type", strings[0]);
			jsonObject.put("gid", strings[1]);
			JSONObject jsonObject1 = new JSONObject();
			// chat_info maps the member id, as a string key, to a sequence number, for example
			// {"42":57}.
			jsonObject1.put(String.valueOf(uid), chatSeq);
			jsonObject.put("chat_info",jsonObject1);

		}catch (JSONException e)
		{
			e.printStackTrace();
		}
		payload = jsonObject.toString();
		msgConfirmProtocol.sendCommand(3);
	}

	@Override
	protected boolean writeCommandBody(int subCmd, WriteBuffer wb)
	{
		// Each known sub-command sends only the prepared payload; other values write nothing but
		// still return true.
		switch (subCmd)
		{
		case 0:
		case 1:
		case 2 :
		case 3 :
			AppLogger.logFatal("param",payload);
			wb.writeUtf8String(payload);
			break;
		}

		return true;
	}

	@Override
	public void onRespond(ReadBuffer rb)
	{
		final byte subCmd = rb.readByte();
		switch (subCmd)
		{
		case 2:
		{
			String s = rb.readGbkString();
			AppLogger.logTrace("REQUEST_MSG_CONFIRM RESPONSE", s);
			try
			{
				JSONObject jsonObject = new JSONObject(s);
				// A missing or non-zero result drops the whole reply.
				int result = jsonObject.optInt("result");
				if (result != 0)
					return;
				int type = jsonObject.optInt("type");
				int id_group = jsonObject.optInt("gid");
				int sender = jsonObject.optInt("sender");
				JSONArray jsonArray_infos = jsonObject.getJSONArray("infos");

				String targetToString = ChatTarget.makeHashKey(type, id_group);

				int length = jsonArray_infos.length();
				for (int i = 0; i < length; i++)
				{
					// Each entry is an array [chat_seq, msg_time, confirm_num, confirm_total_num];
					// the casts require JSON integer values.
					JSONArray jsonArray = jsonArray_infos.getJSONArray(i);
					int chat_seq = (Integer) jsonArray.get(0);
					int msg_time = (Integer) jsonArray.get(1);
					int confirm_num = (Integer) jsonArray.get(2);
					int confirm_total_num = (Integer) jsonArray.get(3);

					ChatMessage record;
					// When chat_seq is 0 the message is looked up by target instead, and its own
					// timestamp replaces msg_time.
					if (chat_seq == 0)
					{
						MessageQueue chatSession = m_service.getChatMsgManager().getMessageQueue(targetToString);
						ChatMessage byId = chatSession == null ? null : chatSession.getById(target);
						record = byId;
						if (byId != null)
							msg_time = byId.getTimestamp();
					} else
					{
						MessageQueue chatSession = m_service.getChatMsgManager().getMessageQueue(targetToString);
						// Returning here ends processing of every remaining entry, not just this
						// one.
						if (chatSession == null)
							return;
						ChatMessage byStatus = chatSession.getByStatus(chat_seq);
						record = byStatus;
					}
					if (record != null)
					{
						record.setExtraValueA(confirm_num);
						record.setExtraValueB(confirm_total_num);
						ChatRequest request = ChatRequest.newBySubCmd(86);
						request.setPlainText(targetToString);
						request.setFingerprint(record.getFingerprint());
						// The message's day, formatted as yyyy.MM.dd and reduced by parseDigits,
						// is passed at index 0 of the request.
						final String date = TimeUtil.formatSeconds(msg_time, "yyyy.MM.dd");
						request.addIndexedInt(0, MessageQueue.parseDigits(date));
						request.setConfirmedMember(0, confirm_num);
						request.setConfirmeTotalMember(0, confirm_total_num);
						m_service.sendPm(request);

					} else
						AppLogger.logVerbose("chatMsg is null ");
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}

			break;
		}
		case 3:
		{
			String s = rb.readGbkString();
			AppLogger.logTrace("REQUEST_MSG_CONFIRM_RECEIVE RESPONSE",s);
			try
			{
				JSONObject jsonObject = new JSONObject(s);
				int result = jsonObject.optInt("result");
				if (result != 0)
					return;
				int type = jsonObject.optInt("type");
				int id_group = jsonObject.optInt("gid");
				JSONArray jsonArray_infos = jsonObject.getJSONArray("infos");
				String targetToString = ChatTarget.makeHashKey(type, id_group);

				int length = jsonArray_infos.length();
				for (int i = 0; i < length; i++)
				{
					JSONArray jsonArray = jsonArray_infos.getJSONArray(i);
					// Each entry is [member id as text, chat_seq, msg_time, isConfirm]; only an
					// isConfirm of 1 counts as confirmed.
					int id_member = Integer.valueOf(jsonArray.getString(0));
					int chat_seq = (Integer) jsonArray.get(1);
					int msg_time = (Integer) jsonArray.get(2);
					int isConfirm = (Integer) jsonArray.get(3);

					MessageQueue chatSession = m_service.getChatMsgManager().getMessageQueue(targetToString);
					ChatMessage record = chatSession == null ? null : chatSession.getByStatus(chat_seq);
					if (record != null)
					{
						record.setPinned(isConfirm == 1);
						ChatRequest request = ChatRequest.newBySubCmd(86);
						request.setPlainText(targetToString);
						request.setFingerprint(record.getFingerprint());
						String date = TimeUtil.formatSeconds(msg_time, "yyyy.MM.dd");
						request.addIndexedInt(0, MessageQueue.parseDigits(date));
						request.setConfirmed(0, isConfirm == 1);
						m_service.sendPm(request);

					} else
						AppLogger.logVerbose("chatMsg is null ");
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}

			break;
		}
		case 0:
		{
			String s = rb.readGbkString();
			try
			{
				JSONObject jsonObject = new JSONObject(s);
				// A non-zero result only logs a failure. On success the toast is shown even when
				// the message is not cached locally.
				if (jsonObject.optInt("result") == 0)
				{
					m_service.sendTextToUi(m_service.getString(R.string.confirm_success));
					AppLogger.logVerbose("confirm success");
					int id_group = jsonObject.optInt("gid");
					int chat_seq = jsonObject.optInt("chat_seq");
					jsonObject.optInt("sender");
					int msg_time = jsonObject.optInt("msg_time");
					jsonObject.optInt("confirm_time");
					String targetToString = ChatTarget.makeHashKey(jsonObject.optInt("type"), id_group);
					MessageQueue chatSession = m_service.getChatMsgManager().getMessageQueue(targetToString);
					ChatMessage record = null;
					if (chatSession != null)
						record = chatSession.getByStatus(chat_seq);
					if (record != null)
					{
						record.setPinned(true);
						ChatRequest request = ChatRequest.newBySubCmd(86);
						request.setPlainText(targetToString);
						request.setFingerprint(record.getFingerprint());
						String date = TimeUtil.formatSeconds(msg_time, "yyyy.MM.dd");
						request.addIndexedInt(0, MessageQueue.parseDigits(date));
						request.setConfirmed(0, true);
						m_service.sendPm(request);
					} else
						AppLogger.logVerbose("chatMsg is null ");
				} else
					AppLogger.logVerbose("confirm failed");
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
			break;
		}
		case 1:
		{
			String s = rb.readGbkString();

			AppLogger.logFatal("response",s);
			try
			{
				JSONObject jsonObject = new JSONObject(s);
				// confirm_mems maps member ids, as string keys, to a state, and unconfirm_mems
				// lists member ids. Both are required, so a reply lacking either one ends in the
				// JSONException handler.
				JSONObject jsonMap = jsonObject.getJSONObject("confirm_mems");
				JSONArray unconfirmArray = jsonObject.getJSONArray("unconfirm_mems");
				Iterator<String> keys = jsonMap.keys();
				ArrayList<Integer> unconfirmedList = new Gson().fromJson(unconfirmArray.toString(), new TypeToken<ArrayList<Integer>>()
				{
				}.getType());
				// Collects every member id for the contact lookup: unconfirmed ids first, then
				// confirmed ids in key iteration order. For example, confirm_mems {"7":1,"9":0}
				// with unconfirm_mems [3] gives [3, 7, 9] (7 and 9 in iteration order) and two
				// confirmed slots.
				final ArrayList<Integer> request_uids = new ArrayList<>(unconfirmedList);

				int j = 0;
				final MessageAckPacket pm = MessageAckPacket.create(1);
				pm.setUnconfirmedIds(0,unconfirmedList);
				pm.setFingerPrint(target);
				while (keys.hasNext())
				{
					String id = keys.next();
					request_uids.add(Integer.valueOf(id));
					int state = jsonMap.optInt(id);
					pm.setConfirmed(j,Integer.valueOf(id) ,  state);
					j++;
				}
				// j ends as the number of confirmed entries written at indexes 0 to j-1, which is
				// 2 in the example above.
				pm.setConfirmedNum(j);
				m_service.sendPm(pm);
				ContactQueryProtocol.sendUids(m_service.getProtocolHandler(),request_uids);
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
			break;
		}

		}
	}
}
