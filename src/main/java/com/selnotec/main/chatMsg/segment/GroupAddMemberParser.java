/*
 * Builds the display line for a group-join notice. It reads a UTF-8 JSON string from the segment
 * payload and gathers the member names under "infos". If the session's msgKey appears among the
 * JSON keys, it picks an "already joined" string; otherwise it picks a "welcome" string listing
 * the names. In each case a corp or normal variant is chosen by chat type 3. The message is marked
 * read with media type 4 before the JSON is parsed.
 */
package com.selnotec.main.chatMsg.segment;

import android.text.TextUtils;

import com.yun.qiao.iminc.R;
import com.selnotec.main.chatMsg.ChatMessage;
import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群成员加入段落解析器
 */
class GroupAddMemberParser extends MsgParserBase {
	/**
	 * Created on first use and shared by every call; each call replaces its data with the current
	 * payload before reading.
	 */
	private static ReadBuffer decoder = null;

	public static void parseAddMembers(MsgBuffer mBuffer, MsgData msgData, ChatMessage message) {
		if(decoder == null) {
			decoder = new ReadBuffer(null);
		}
		decoder.setData(mBuffer.getPayload());
		String jsonStr = decoder.readUtf8String();
		message.setRead(true);
		message.setMediaType(4);
		String outStr = "";
		try {
			boolean selfInGroup = false;
			CoService service = CoService.getInstance();
			int uid = service.getSessionState().msgKey;

			List<String> userList = new LinkedList<String>();
			JSONObject infos = new JSONObject(jsonStr).optJSONObject("infos");
			if(infos != null) {
				Iterator<String> it = infos.keys();
				while(it.hasNext()) {
					String key = it.next();
					// Keys are parsed as decimal integers and compared with the current msgKey; a
					// key that is not a number throws NumberFormatException, which is not a
					// JSONException.
					if(Integer.parseInt(key) == uid) {
						selfInGroup = true;
					}
					// Names keep the key iteration order; when "infos" is absent the list stays
					// empty and the welcome text gets an empty name list.
					userList.add(infos.getString(key));
				}
			}

			int sessionType = message.getChatType();
			if(selfInGroup) {
				// 自己已在加入名单中
				if(sessionType == 3) {
					outStr = service.getString(R.string.you_already_join_corp_group);
				}
				else {
					outStr = service.getString(R.string.you_already_join_normal_group);
				}
			}
			else {
				// Example: names A and B become "A,B", which is substituted into the welcome
				// format string.
				String userStr = TextUtils.join(",", userList);
				if(sessionType == 3) {
					outStr = String.format(service.getString(R.string.welcome_to_join_corp_group), userStr);
				}
				else {
					outStr = String.format(service.getString(R.string.welcome_to_join_normal_group), userStr);
				}
			}
		} catch(JSONException e) {
			// On malformed JSON outStr stays empty, and that empty string is still appended below.
			AppLogger.logError("GroupAddMemberSegParser JSONException json=" + jsonStr);
		}

		appendText(outStr, msgData);
	}
}
