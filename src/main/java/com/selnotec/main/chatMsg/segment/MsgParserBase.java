/*
 * Appends to a segment's text and, unless the segment is marked forwarded, to its content as well.
 */
package com.selnotec.main.chatMsg.segment;

class MsgParserBase
{
  static void appendText(String text, MsgData data)
  {
    data.setText(data.getText() + text);
    if (!data.isForwarded())
      data.setContent(data.getContent() + text);
  }
}
