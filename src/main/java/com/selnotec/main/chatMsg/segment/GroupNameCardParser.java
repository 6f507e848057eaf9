/*
 * Renders a group name card segment as one card span plus its visible text. It decodes a JSON
 * string from the payload and fills the span with the name, card type and owner. It then appends
 * text of the form name(type) at offset nameLen. The forwarded flag stays set while parsing and is
 * cleared only after a successful append.
 */
package com.selnotec.main.chatMsg.segment;

import com.selnotec.main.chatMsg.SpanData.CardSpanData;

import android.text.TextUtils;

import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群名片段落解析器
 */

class GroupNameCardParser extends MsgParserBase {
    /**
     * Shared by all calls and reset with each payload.
     */
    private static ReadBuffer decoder = null;

    public static void parseNameCard(MsgBuffer mBuffer, MsgData msgData, int nameLen)
    {
        msgData.setForwarded(true);
        if(decoder == null) {
            decoder = new ReadBuffer(null);
        }
        decoder.setData(mBuffer.getPayload());
        String jsonStr = decoder.readUtf8String();
        try {
            JSONObject json = new JSONObject(jsonStr);
            // 前面已有内容且未以换行结束时，先追加分隔
            String outStr = msgData.getText();
            if(!TextUtils.isEmpty(outStr) && !outStr.endsWith("\n")) {
                appendText("", msgData);
                // The span start moves one position to match the separator appended just above.
                ++nameLen;
            }

            CardSpanData cardSpanData = new CardSpanData();
            cardSpanData.setContent(json.getString("name"));
            cardSpanData.setCardType(json.getInt(""));
            cardSpanData.setTitle(json.getString("egowner"));
            String string = new String("" + cardSpanData.getContent() + "(" + cardSpanData.getCardType() + ")");
            // The range covers the whole appended text; e.g. nameLen 5 and "Sales(1)" (8 chars)
            // give 5 to 13.
            cardSpanData.setRange(nameLen, string.length() + nameLen);
            msgData.addSpan(cardSpanData);
            appendText(string, msgData);
            cardSpanData.setOffsets(nameLen, nameLen + string.length());
            msgData.setForwarded(false);
            msgData.setContent(msgData.getContent() + "");
        } catch(JSONException e) {
            AppLogger.logError("ysz:  groupnamecardparser  jsonexception  jsonstr=" + jsonStr);
            e.printStackTrace();
        }
    }
}
