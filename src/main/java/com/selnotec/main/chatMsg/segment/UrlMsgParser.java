/*
 * Decodes a plain text segment as GBK, drops its final character and turns tabs into spaces. It
 * adds a selectable span for each URL found, then appends the text. Span ranges are shifted by
 * start so they point into the whole message text.
 */
package com.selnotec.main.chatMsg.segment;

import com.selnotec.main.chatMsg.ChatMessage;
import com.selnotec.main.chatMsg.SpanData.BaseSpanData;
import com.selnotec.main.chatMsg.SpanData.SelectableTextSpanData;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class UrlMsgParser extends MsgParserBase
{
  private static Pattern urlPattern = null;

  public static void appendUrls(MsgBuffer payload, MsgData data, int start, ChatMessage message)
  {
    String content = null;
    try {
      content = new String(payload.getPayload(), "GBK");
      // A one-character payload is kept whole; longer ones lose their last character.
      if (content.length() > 1) {
        content = content.substring(0, content.length() - 1);
      }
    }
    catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }

    if (content.contains("\t")) {
      content = content.replace('\t', ' ');
    }
    data.addSpans(findUrls(start, content, message.isSentByMe()));

    appendText(content, data);
  }

  private static ArrayList<BaseSpanData> findUrls(int start, String source, boolean isSelfSent) {
    if (urlPattern == null) {
      urlPattern = Pattern.compile("(http[s]?:\\/\\/([a-z0-9A-Z_:]+[\\.\\:]?)+[a-z0-9A-Z_]+([a-z0-9A-Z./?/:~_%&=#+-]*)?)|((W|w){3}\\.[a-z0-9A-Z_]+([a-z0-9A-Z./?/:~_%&=#+-]*)?)", 2);
    }

    ArrayList<BaseSpanData> urls = null;

    Matcher m = urlPattern.matcher(source);
    while (m.find()) {
      if (urls == null) {
        urls = new ArrayList<>();
      }
      SelectableTextSpanData urlSpan = new SelectableTextSpanData();
      urlSpan.setText(m.group());
      // Spans in messages the user sent are created already selected.
      urlSpan.setSelected(isSelfSent);
      // Example: with start 10, a match at 4..20 gets the range 14..30.
      urlSpan.setRange(m.start() + start, m.end() + start);
      urls.add(urlSpan);
    }

    // Returns null rather than an empty list when nothing matches.
    return urls;
  }
}
