/*
 * Decodes a recall notice whose payload is UTF-8 JSON with a sender id, a recId, a recType and an
 * optional sender name. It builds a reply span that carries those numbers and the text "<name>"
 * followed by the recalled-message resource string. That text is added once to the message text
 * and once to its content.
 */
package com.selnotec.main.chatMsg.segment;

import android.text.TextUtils;

import com.yun.qiao.iminc.R;
import com.selnotec.main.chatMsg.ChatMessage;
import com.selnotec.main.chatMsg.SpanData.ReplySpanData;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.objects.FriendEntry;
import com.selnotec.main.objmgr.ObjectManager;

import org.json.JSONObject;

class RecalledMsgParser extends MsgParserBase
{
  private static ReadBuffer netReader = null;

  public static void appendRecalled(MsgBuffer payload, MsgData data, int start, ChatMessage message)
  {
    data.setForwarded(true);

    if (netReader == null) {
      netReader = new ReadBuffer(null);
    }
    netReader.setData(payload.getPayload());

    String json = netReader.readUtf8String();

    int sendId = 0;
    int recId = 0;
    int recType = 0;
    String sendName = "";

    try {
      JSONObject object = new JSONObject(json);
      // optInt gives 0 for a missing key. Bad JSON leaves all three at 0 and the name empty, so
      // account 0 is looked up below.
      sendId = object.optInt("sendId");
      recId = object.optInt("recId");
      recType = object.optInt("recType");
      sendName = object.optString("sendName");
      if (sendName == null) sendName = "";
    } catch (Exception e) {
      e.printStackTrace();
    }

    ReplySpanData span = new ReplySpanData();
    // These setters store ids, not character offsets: msgType holds the sender id, start holds
    // recId and end holds recType. setRange sets the real span position.
    span.setMsgType(sendId);
    span.setStart(recId);
    span.setEnd(recType);

    ObjectManager om = message.getService().getObjectManager();
    // With no name in the payload, recType 3 tries the sender's item name for recId first, then
    // falls back to the account name. A found name is quoted, so Ann becomes "Ann" in double
    // quotes. With no name at all, the text starts with the resource string.
    if (TextUtils.isEmpty(sendName)) {
      FriendEntry sender = om.getAccount(sendId);
      String name = null;
      if (recType == 3)
        name = sender.getItemName(recId);
      if (TextUtils.isEmpty(name)) name = sender.getName();
      sendName = name;
      if (!TextUtils.isEmpty(sendName)) sendName = "\"" + sendName + "\"";
    }
    span.setText(sendName);

    String text = sendName + message.getService().getResources().getString(R.string.recalled_a_msg);
    span.setRange(start, start + text.length());
    data.addSpan(span);

    appendText(text, data);

    // appendText ran while forwarded, so this is the only place the text reaches the content.
    data.setForwarded(false);
    data.setContent(data.getContent() + text);
  }
}
