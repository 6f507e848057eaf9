/*
 * Decodes a file segment whose payload is a UTF-8 file id and looks it up in the local shared-file
 * store. A known file shows its name and size as gray text on new lines. An unknown file gets a
 * zero-length span at start, and a summary is requested for it. Forwarded stays set while text is
 * appended, so only the text grows and the content is left unchanged.
 */
package com.selnotec.main.chatMsg.segment;

import com.yun.qiao.iminc.R;
import com.selnotec.main.chatMsg.ChatMessage;
import com.selnotec.main.chatMsg.SpanData.GrayTextSpanData;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.protocol.ShareSummaryProtocol;

class FileMsgParser extends MsgParserBase
{
  private static ReadBuffer netReader = null;

  public static void appendFile(MsgBuffer payload, MsgData data, int start, ChatMessage message)
  {
    data.setForwarded(true);

    if (netReader == null) {
      netReader = new ReadBuffer(null);
    }
    netReader.setData(payload.getPayload());

    String fileId = netReader.readUtf8String(false);
    GrayTextSpanData span = new GrayTextSpanData();
    span.setLabel(fileId);
    // Index 1 holds the name and index 2 the size; index 0 is not read here.
    String[] fileDesc = message.getService().getDataManager().getShareFileDb().getShareFile(fileId);

    if (fileDesc != null) {
      String text = "\n" + fileDesc[1] + "\n" + message.getService().getString(R.string.file_size_hint) + fileDesc[2];
      span.setRange(start, start + text.length());
      data.addSpan(span);
      appendText(text, data);
    } else {
      span.setRange(start, start);
      data.addSpan(span);
      ShareSummaryProtocol.requestShareSummary(message.getService(), fileId);
    }
    data.setForwarded(false);
  }
}
