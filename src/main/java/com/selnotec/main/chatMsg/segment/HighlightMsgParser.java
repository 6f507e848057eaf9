/*
 * Reads a type byte and a UTF-8 string. Types 1 and 2 add an underlined span, red or blue, with a
 * fixed link value, and append the string to the text. Any other type appends nothing to the text.
 * In every case the content gets the string in brackets, for example "abc" becomes "[abc]".
 */
package com.selnotec.main.chatMsg.segment;

import android.graphics.Color;

import com.selnotec.main.chatMsg.ChatMessage;
import com.selnotec.main.chatMsg.SpanData.UnderlineTextSpanData;
import com.selnotec.main.net.ReadBuffer;

class HighlightMsgParser extends MsgParserBase
{
  private static ReadBuffer netReader = null;

  public static void appendHighlight(MsgBuffer payload, MsgData data, int start, ChatMessage message)
  {
    data.setForwarded(true);

    if (netReader == null) {
      netReader = new ReadBuffer(null);
    }
    netReader.setData(payload.getPayload());

    byte color = netReader.readByte();
    String content = netReader.readUtf8String(false);

    switch (color) {
    case 1:
      data.addSpan(buildSpan(content, start, 1));
      appendText(content, data);
      break;
    case 2:
      data.addSpan(buildSpan(content, start, 2));
      appendText(content, data);
      break;
    }

    // appendText ran while forwarded, so the content receives only the bracketed form.
    data.setForwarded(false);

    data.setContent(data.getContent() + "[" + content + "]");
  }

  /**
   * The index field carries the color int. The value and index stay unset for any color other than
   * 1 or 2, but only those two are passed in.
   */
  private static UnderlineTextSpanData buildSpan(String text, int start, int color) {
    UnderlineTextSpanData span = new UnderlineTextSpanData();
    span.setName(text);
    span.setUnderlined(true);
    switch (color) {
    case 1:
      span.setValue("WebBroswerActivity///4");
      span.setIndex(Color.RED);
      break;
    case 2:
      span.setValue("WebBroswerActivity///8");
      span.setIndex(Color.BLUE);
    }

    span.setRange(start, start + text.length());
    return span;
  }
}
