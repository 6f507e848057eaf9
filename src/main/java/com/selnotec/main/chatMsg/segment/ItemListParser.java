/*
 * Decodes a list of card items into CardSpanData2 spans. parseItems reads a little-endian item
 * count and calls parseItem once per item. It appends each item's URL text and trailer to msgData
 * and tracks the character position used for span ranges. The static decoder is created once and
 * reset with setData on each call. The forwarded flag stays set while text is appended and is
 * cleared before content is updated.
 */
package com.selnotec.main.chatMsg.segment;

import android.text.TextUtils;

import com.selnotec.main.chatMsg.SpanData.CardSpanData2;
import com.selnotec.main.net.ReadBuffer;

class ItemListParser extends MsgParserBase {

    private static ReadBuffer decoder;

    public static void parseItems(MsgBuffer msgBuffer, MsgData msgData, int offset) {
        msgData.setForwarded(true);
        if (decoder == null) {
            decoder = new ReadBuffer(null);
        }
        decoder.setData(msgBuffer.getPayload());

        int count = decoder.readShortLE();
        String content = msgData.getText();

        // A separator is added only when there are items and the existing text is non-empty and
        // lacks a trailing newline. offset moves by one so the span ranges stay in step with it.
        if (count != 0 && !TextUtils.isEmpty(content) && !content.endsWith("\n")) {
            String tContent = "";
            appendText(tContent, msgData);
            offset++;
        }

        int pos = offset;
        for (int i = 0; i < count; i++) {
            int start = pos;
            // parseItem consumes exactly one item from the shared decoder, so items must be read
            // in wire order.
            CardSpanData2 spanData2 = parseItem(decoder);

            StringBuilder contentBld = new StringBuilder("");
            String link = spanData2.getUrl();
            contentBld.append(link).append("");

            String tmpContent = contentBld.toString();
            spanData2.setRange(pos, pos + tmpContent.length());
            msgData.addSpan(spanData2);
            appendText(tmpContent, msgData);
            pos = pos + tmpContent.length();

            String lineBlock = "";
            if (i == count - 1) {
                lineBlock = "";
            } else {
                lineBlock = "";
            }
            appendText(lineBlock, msgData);
            pos = pos + lineBlock.length();

            // setOffsets covers the item text plus its trailer, while setRange above covers only
            // the item text.
            spanData2.setOffsets(start, pos);
        }

        msgData.setForwarded(false);
        for (int i = 0; i < count; i++) {
            msgData.setContent(msgData.getContent() + "");
        }
    }

    /**
     * Read order mirrors the wire layout. Types 0 to 2 read a selected byte, an int id, then six
     * UTF-16LE strings: title, desc, image URL, share URL, name and app id. Type 1 adds a trailing
     * int priority. Type 3 reads an id and one string. Other types read nothing past the type
     * byte. desc, or for type 3 the title, is what setUrl stores and parseItems displays.
     */
    private static CardSpanData2 parseItem(ReadBuffer decoder) {
        CardSpanData2 spanData2 = new CardSpanData2();
        byte type2 = decoder.readByte();
        spanData2.setType(type2);
        switch (spanData2.getType2()) {
            case 0:
            case 1:
            case 2:
                byte selected = decoder.readByte();
                int id = decoder.readIntLE();
                String title = decoder.readUtf16LeString();
                String desc = decoder.readUtf16LeString();
                String imgUrl = decoder.readUtf16LeString();
                String shareUrl = decoder.readUtf16LeString();
                String name = decoder.readUtf16LeString();
                String appId = decoder.readUtf16LeString();
                spanData2.setId(id);
                spanData2.setUrl(desc);
                spanData2.setTitle(title);
                spanData2.setComplete(selected == 1);
                spanData2.setImageUrl(imgUrl);
                spanData2.setShareUrl(shareUrl);
                spanData2.setAppName(name);
                spanData2.setAppId(appId);
                if (spanData2.getType2() == 1) {
                    int priority = decoder.readIntLE();
                    spanData2.setPriority(priority);
                }
                break;
            case 3:
                id = decoder.readIntLE();
                title = decoder.readUtf16LeString();
                spanData2.setId(id);
                spanData2.setUrl(title);
                break;
            default:
                break;
        }
        return spanData2;
    }

}
