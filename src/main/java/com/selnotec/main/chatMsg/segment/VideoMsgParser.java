/*
 * Decodes a short video segment and places it on its own line. It reads a fixed sequence of
 * folders, names, order, size, dimensions, duration, extra info, peer and direction, then links
 * them to the background task's video message through getOrCreateMsg. A video span covers a
 * bracketed video label that is appended to the text. The same fields are re-encoded with
 * ShortVideoSegPacker.buildRecord and stored as the segment's nick, and the quote level is set to
 * 3.
 */
package com.selnotec.main.chatMsg.segment;

import android.text.TextUtils;

import com.yun.qiao.iminc.R;
import com.selnotec.main.chatMsg.ChatMessage;
import com.selnotec.main.chatMsg.SpanData.VideoSpanData;
import com.selnotec.main.chatMsg.VideoMessage;
import com.selnotec.main.chatMsg.packer.ShortVideoSegPacker;
import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.SizeUtils;
import com.selnotec.main.net.ReadBuffer;

class VideoMsgParser extends MsgParserBase
{
  private static ReadBuffer netReader = null;

  public static void appendVideo(MsgBuffer payload, MsgData data, int start, ChatMessage message)
  {
    if (netReader == null) {
      netReader = new ReadBuffer(null);
    }
    String text = data.getText();
    // The newline shifts the label by one, so start moves with it and the span begins after the
    // newline.
    if ((!TextUtils.isEmpty(text)) && 
      (!text.endsWith("\n"))) {
      appendText("\n", data);
      start++;
    }

    // Every read advances the reader, so reordering these lines shifts every later field.
    netReader.setData(payload.getPayload());

    String oldVideoFolder = netReader.readUtf8String(false);
    String videoImgName = netReader.readUtf8String(false);
    int videoOrder = netReader.readIntLE();
    String videoFolder = netReader.readUtf8String(false);
    String videoName = netReader.readUtf8String(false);
    // Size and duration come from eight raw bytes each, converted by SizeUtils.bytesToLong; the
    // int fields are read little-endian.
    long videoSize = SizeUtils.bytesToLong(netReader.readBytes(8));
    int videoWidth = netReader.readIntLE();
    int videoHeight = netReader.readIntLE();
    long videoDuration = SizeUtils.bytesToLong(netReader.readBytes(8));
    // A zero duration becomes 1 in both the span and the rebuilt record.
    if (videoDuration == 0L) videoDuration = 1L;
    String videoExtInfo = netReader.readUtf8String(false);
    int peerId = netReader.readIntLE();
    int direction = netReader.readIntLE();

    // The task's message is keyed by the peer id from the payload, the video order and this
    // message's peer id.
    VideoMessage videoMsg = CoService.getInstance().getObjectManager().getTaskBG().getOrCreateMsg(peerId, videoOrder, message.getPeerId());

    VideoSpanData span = new VideoSpanData();

    span.setFileName(videoName);
    span.setRelativePath(oldVideoFolder);
    span.setCoverName(videoImgName);
    // the kept video's file name once its record is parsed; on the message's first parse, the one just read
    span.setFileName(TextUtils.isEmpty(videoMsg.getPath()) ? videoName : videoMsg.getPath());
    span.setExtra(videoExtInfo);
    // the video's key (ShortVideoListBg), which the player asks to download by
    span.setType(videoMsg.getChatId());

    span.setCoverName(videoImgName);
    span.setSize(videoSize);
    span.setWidth(videoWidth);
    span.setHeight(videoHeight);
    span.setDuration(videoDuration);
    // The span covers exactly the bracketed label, for example "[" plus the resource string plus
    // "]".
    String videoLabel = "[" + message.getService().getString(R.string.netdisk_tag_video) + "]";
    span.setRange(start, start + videoLabel.length());
    appendText(videoLabel, data);

    String fileLabel = ShortVideoSegPacker.buildRecord(peerId, oldVideoFolder, videoImgName, videoOrder, videoFolder, videoName, videoSize, videoWidth, videoHeight, videoDuration, direction, videoExtInfo);
    data.addSpan(span);
    // The nick holds the rebuilt record string, not a display name.
    data.addNick(fileLabel);
    data.setQuoteLevel(3);
  }
}
