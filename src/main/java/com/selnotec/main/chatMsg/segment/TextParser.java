/*
 * Decodes a text segment as UTF-8 and turns tabs into spaces. It then records the spans found by
 * TextAnalysisUtil, shifted by stPos, and appends the text. Unlike MixedTextParser, it does not
 * set the content or the forwarded flag.
 */
package com.selnotec.main.chatMsg.segment;

import com.selnotec.main.chatMsg.ChatMessage;
import com.selnotec.main.chatMsg.SpanData.BaseSpanData;
import com.selnotec.main.chatMsg.SpanData.EmoticonSpanData;
import com.selnotec.main.chatMsg.SpanData.SelectableTextSpanData;
import com.selnotec.main.chatMsg.SpanData.VoiceSpanData2;
import com.selnotec.main.misc.TextAnalysisUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * 文本消息段解析
 */
class TextParser extends MsgParserBase {

    public static void parse(MsgBuffer buf, MsgData msgData, int stPos, ChatMessage cm) {
        String tmpStr = null;
        try {
            tmpStr = new String(buf.getPayload(),"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // A one-for-one character swap, so the span offsets computed below match the appended
        // text.
        if (tmpStr.contains("\t")) {
            tmpStr = tmpStr.replace('\t', ' ');
        }

        // stPos must be the text length at which this text will be appended, because spans are
        // computed before appendText runs.
        msgData.addSpans(buildSpans(stPos, tmpStr, cm.isSentByMe()));//记录解析出的spans

        appendText(tmpStr, msgData);//文本部分加入文本框中
    }


    /**
     * 文本解析部分, 仅仅用于生成各种span信息
     */
    private static ArrayList<BaseSpanData> buildSpans(final int from, String text, final boolean isSelfSent) {

        final ArrayList<BaseSpanData> spans = new ArrayList<>();//解析出的spans

        // Types 20, 26 and 3 map to voice, emoticon and selectable-text spans, and all other types
        // are ignored. Each start and end is shifted by from; with from 3 and a match at 0–4, the
        // span is 3–7.
        TextAnalysisUtil.analyzeText(text,new TextAnalysisUtil.SpanCallback() {

            @Override
            public void onSpan(String str, int start, int end, int type) {
                switch (type) {
                    case 20:
                        VoiceSpanData2 voiceSpan = new VoiceSpanData2();
                        voiceSpan.setPath(str);
                        voiceSpan.setSelected(isSelfSent);
                        voiceSpan.setRange(start + from, from + end);
                        spans.add(voiceSpan);
                        break;
                    case 26:
                        EmoticonSpanData es = new EmoticonSpanData();
                        es.setEmoticonName(str);
                        es.setRange(start + from, from + end);
                        spans.add(es);
                        break;
                    case 3:
                        SelectableTextSpanData span = new SelectableTextSpanData();
                        span.setText(str);
                        span.setSelected(isSelfSent);
                        span.setRange(start + from, from + end);
                        spans.add(span);
                        break;
                }
            }

        });

        return spans;
    }
}
