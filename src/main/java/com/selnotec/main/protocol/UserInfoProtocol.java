/*
 * Requests user information under protocol 1126 and turns the replies into UserListMessage objects
 * for the rest of the app. Each static sender picks a sub-command: 0 and 1 carry no body, 2 sends
 * a JSON list of uids and 3 sends a subject id, with the value stored on the protocol object
 * first. onRespond reads the sub-command, a result byte (0 is success) and a description. It fills
 * the message with data only on success, then posts it.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.processPM.UserListMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoProtocol extends RequestProtocol
{
	public UserInfoProtocol(CoService coService)
	{
		super(1126,coService);
	}
	private int subjectId;
	/**
	 * Must be non-null when sub-command 2 is written.
	 */
	private int[] uids;
	public static void sendUids(CoService coService, int[] uids)
	{
		UserInfoProtocol userInfoProtocol = (UserInfoProtocol) coService.getProtocolHandler().getCCProtocol(1126);
		userInfoProtocol.setUids(uids);
		userInfoProtocol.sendCommand(2);
	}

	public static void sendSubjectId(CoService coService, int subjectId)
	{
		UserInfoProtocol userInfoProtocol = (UserInfoProtocol) coService.getProtocolHandler().getCCProtocol(1126);
		userInfoProtocol.setSubjectId(subjectId);
		userInfoProtocol.sendCommand(3);
	}

	private void setSubjectId(int subjectId)
	{
		this.subjectId = subjectId;
	}

	private void setUids(int[] uids)
	{
		this.uids = uids;
	}

	public static void requestInfo(CoService coService)
	{
		UserInfoProtocol userInfoProtocol = (UserInfoProtocol) coService.getProtocolHandler().getCCProtocol(1126);
		userInfoProtocol.sendCommand(0);
	}

	public static void requestUpdate(CoService coService)
	{
		UserInfoProtocol userInfoProtocol = (UserInfoProtocol) coService.getProtocolHandler().getCCProtocol(1126);
		userInfoProtocol.sendCommand(1);
	}

	@Override
	protected boolean writeCommandBody(int subCmd, WriteBuffer wb)
	{
		switch (subCmd)
		{
		case 0 :
		case 1:
			break;
		case 2:
			// The body for sub-command 2 is {"uids":[...]} as UTF-8, for example {"uids":[5,8]}.
			// If JSON building fails, nothing is written but true is still returned.
			JSONObject jsonObject = new JSONObject();
			JSONArray uidJson = new JSONArray();
			for (int uid : uids)
			{
				uidJson.put(uid);
			}
			try
			{
				jsonObject.put("uids", uidJson);
				wb.writeUtf8String(jsonObject.toString());
			}catch (JSONException e)
			{
				e.printStackTrace();
			}
			break;
		case 3:
			wb.writeInt(subjectId);
			break;
		default:
			return false;
		}
		return true;
	}

	@Override
	public void onRespond(ReadBuffer rb)
	{
		byte subCmd = rb.readByte();
		byte tempResult = rb.readByte();
		boolean result = tempResult == 0;
		final String desc = rb.readUtf8String();

		UserListMessage pm = null;

		// Reply sub-commands map to message types 0→1, 1→2, 3→3 and 2→4, and any other sub-command
		// posts nothing. On failure the message still goes out with the description and a false
		// state, but without data.
		switch (subCmd)
		{
		case 0:
			pm = UserListMessage.create(1);
			if (result)
			{
				int length = rb.readShort();
				pm.setLength(length);
			}
			break;
		case 1:
			 pm=UserListMessage.create(2);
			 if(result)
			 	fillInfoList(rb, pm);
			 break;
		case 3:
			pm=UserListMessage.create(3);
			if(result)
				pm.setUid(0,rb.readInt());
			break;

		case 2:
			pm=UserListMessage.create(4);
			if(result)
				fillInfoList(rb, pm);
			break;
		}

		if(pm != null)
		{
			pm.setDesc(desc);
			pm.setState(result);
			m_service.sendPm(pm);
		}
	}

	private void fillInfoList(ReadBuffer rb, UserListMessage pm)
	{
		// The short count decides how many entries are read. If "info" holds fewer, getJSONArray
		// throws, and the entries filled so far stay in the message.
		int length = rb.readShort();
		pm.setLength(length);
		try
		{
			JSONObject jsonObject1 = new JSONObject(rb.readUtf8String());
			JSONArray infos = jsonObject1.getJSONArray("info");
			for(int i = 0; i < length; i++)
			{
				// Each entry is [uid, digitId, nick, iconIndex, iconFileUrl].
				JSONArray e = infos.getJSONArray(i);
				int uid = e.getInt(0);
				int digitId = e.getInt(1);
				String nick = e.getString(2);
				int iconIndex = e.getInt(3);
				String iconFileUrl = e.getString(4);
				pm.setIconFileUrl(i, iconFileUrl);
				String iconFile;
				if("".equals(iconFileUrl))
				{
					iconFile = "";
				}
				else
				{
					// The local file name is "h_" plus the text after the last '/', so "a/b/c.jpg"
					// gives "h_c.jpg". An empty URL gives "", and a URL without '/' gives null.
					int split = iconFileUrl.lastIndexOf('/');
					if (split != -1)
					{
						iconFile = "h_" + iconFileUrl.substring(split + 1);
					}
					else
					{
						iconFile = null;
					}
				}

				// split the icon index into its two low bytes
				byte[] iconUrl = new byte[2];
				for (int j = 0; j < iconUrl.length; j++)
				{
					iconUrl[j] = Integer.valueOf(0xff & iconIndex)
							  .byteValue();
					iconIndex >>= 8;
				}
				// The higher byte minus one goes before the slash and the lower byte, zero-padded
				// to three digits, after it. For example, iconIndex 0x0205 gives bytes 5 and 2 and
				// the id "1/005.jpg". Bytes are signed, so a byte of 0x80 or more formats as a
				// negative number.
				String iconId = (iconUrl[1] - 1) + "/" + String.format("%03d", iconUrl[0]) + ".jpg";

				pm.setUid(i, uid);
				pm.setDigitId(i, digitId);
				pm.setNick(i, nick);
				pm.setIconId(i, iconId);
				pm.setIconFile(i, iconFile);
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
}
