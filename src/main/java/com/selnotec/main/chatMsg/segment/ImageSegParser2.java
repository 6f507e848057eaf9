/*
 * Turns an image segment's payload into token text plus spans. The payload is split into names.
 * Each name gives a token from BaseMsgPacker.wrapMsg, a GifSpanData or ImageSpanData over that
 * token at the running position, and text passed to appendText. pos must grow by the token length
 * plus one for each separator space, or later span ranges drift off their text. Ids from the two
 * image-emotion paths and the other-image path also go to addAtId.
 */
package com.selnotec.main.chatMsg.segment;

import android.util.Log;

import com.selnotec.main.chatMsg.ChatMessage;
import com.selnotec.main.chatMsg.SpanData.GifSpanData;
import com.selnotec.main.chatMsg.SpanData.ImageSpanData;
import com.selnotec.main.chatMsg.packer.BaseMsgPacker;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.AssetListUtil;

import java.io.UnsupportedEncodingException;

class ImageSegParser2 extends MsgParserBase {

    public static void parse(MsgBuffer msgBuffer, MsgData msgData, int pos, ChatMessage chatMessage, boolean addSpace) {
        String tmp;
        try {
            tmp = new String(msgBuffer.getPayload(), "");
        } catch (UnsupportedEncodingException e) {
            Log.e("ImageSegParser", "parse UnsupportedEncodingException");
            return;
        }

        String[] names = tmp.split("");

        String name;
        for (int i = 0; i < names.length; ++i) {
            name = names[i];
            // Keeps only the part after the last backslash, which is both the wrapped token and
            // the GIF URL; e.g. image\EMOTION\smile.gif gives smile.gif.
            if (name.startsWith("image\\EMOTION\\")) {  //gif image
                tmp = BaseMsgPacker.wrapMsg(1, name.substring(name.lastIndexOf('\\') + 1));
                GifSpanData spanData = new GifSpanData(false);
                spanData.setRange(pos, pos + tmp.length());
                spanData.setImageUrl(name.substring(name.lastIndexOf('\\') + 1));
                msgData.addSpan(spanData);
            } else if (name.startsWith("image-emotion-")) {  //gif image
                // Names isBqEmoticon rejects fall back to an image span like the last branch, and
                // name becomes the part before the dot, so addAtId gets that id.
                if (AssetListUtil.isBqEmoticon(name)) {
                    tmp = BaseMsgPacker.wrapMsg(1, name);
                    GifSpanData spanData = new GifSpanData(false);
                    spanData.setRange(pos, pos + tmp.length());
                    spanData.setImageUrl(name);
                    msgData.addSpan(spanData);
                } else {
                    AppLogger.logVerbose("ysz ImageSegParser(parse) : face not exist fn=" + name);
                    int lastPoint = name.lastIndexOf(".");
                    if (lastPoint != -1) {
                        String lnkId = name.substring(0, lastPoint);
                        tmp = BaseMsgPacker.wrapMsg(2, lnkId);
                        ImageSpanData spanData = new ImageSpanData();
                        spanData.setText(name);
                        spanData.setType(chatMessage.getPriority());
                        spanData.setLocalPath(chatMessage.getSessionKey());
                        spanData.setRange(pos, pos + tmp.length());
                        msgData.addSpan(spanData);
                        msgData.putExtra(lnkId, name.substring(lastPoint));
                        name = lnkId;
                    }
                }
                msgData.addAtId(name);
            } else {  //other image
                int iPos2 = -1;
                // Cutting the 6-character _impic suffix first means abc.png_impic is read as id
                // abc with extension .png, and the span text is abc.png.
                if (name.endsWith("_impic")) {
                    name = name.substring(0, name.length() - 6);
                }
                if ((iPos2 = name.lastIndexOf(".")) != -1) {
                    String lnkId = name.substring(0, iPos2);
                    tmp = BaseMsgPacker.wrapMsg(2, lnkId);
                    ImageSpanData spanData = new ImageSpanData();
                    spanData.setText(lnkId + name.substring(iPos2));
                    spanData.setType(chatMessage.getPriority());
                    spanData.setLocalPath(chatMessage.getSessionKey());
                    spanData.setRange(pos, pos + tmp.length());
                    msgData.addSpan(spanData);

                    msgData.addAtId(lnkId);
                    msgData.putExtra(lnkId, name.substring(iPos2));
                } else {
                    // A name without a dot adds no token or span, but the separator below still
                    // follows.
                    tmp = "";
                }
            }
            pos = pos + tmp.length();
            appendText(tmp, msgData);
            // Every name gets a trailing space except the last when addSpace is true; pos counts
            // it so the next span starts after it.
            if (i != names.length - 1 || !addSpace) {
                appendText(" ", msgData);
                ++pos;
            }
        }

    }
}
