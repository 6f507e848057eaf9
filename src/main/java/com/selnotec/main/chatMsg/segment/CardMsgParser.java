/*
 * Decodes a card segment whose payload is a GBK string holding a JSON array of title, description,
 * icon URL and action URL. It records a card span over the description and appends the description
 * to the message. One static reader is reused for every call, and its data is replaced each time.
 */
package com.selnotec.main.chatMsg.segment;

import com.selnotec.main.chatMsg.ChatMessage;
import com.selnotec.main.chatMsg.SpanData.CardSpanData3;
import com.selnotec.main.net.ReadBuffer;

import org.json.JSONArray;

class CardMsgParser extends MsgParserBase
{
  private static ReadBuffer netReader = null;

  public static void appendCard(MsgBuffer payload, MsgData data, int start, ChatMessage message)
  {
    data.setForwarded(true);

    if (netReader == null) {
      netReader = new ReadBuffer(null);
    }
    netReader.setData(payload.getPayload());

    String cardJson = netReader.readGbkString();
    JSONArray cardFields = null;
    String title = "";
    String description = "";
    String iconURL = "";
    String actionURL = "";
    // getString throws once the array runs short or the JSON is bad. Fields read before that keep
    // their values and the rest stay "". An empty description gives an empty range.
    try {
      cardFields = new JSONArray(cardJson);
      title = cardFields.getString(0);
      description = cardFields.getString(1);
      iconURL = cardFields.getString(2);
      actionURL = cardFields.getString(3);
    } catch (Exception e) {
      e.printStackTrace();
    }
    CardSpanData3 span = new CardSpanData3();
    span.setTitle(title);
    span.setSubtitle(description);
    span.setIcon(iconURL);
    span.setUrl(actionURL);
    span.setRange(start, start + description.length());

    data.addSpan(span);

    appendText(description, data);

    // appendText ran while forwarded, so it only added to the text; the line below adds the
    // description to the content once.
    data.setForwarded(false);
    data.setContent(data.getContent() + description);
  }
}
