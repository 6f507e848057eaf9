/*
 * Walks the segment list in order. Type 18 is decoded as UTF-8 text and type 100 as a GBK voice
 * file name; every other type is skipped. Text segments get spans from TextAnalysisUtil offset to
 * where they are appended, and each one overwrites the message content. A voice segment adds an
 * AudioSpanData and sets the audio path and audio-text flag, but appends no characters, so it does
 * not shift later offsets.
 */
package com.selnotec.main.chatMsg.segment;

import com.selnotec.main.chatMsg.ChatMessage;
import com.selnotec.main.chatMsg.SpanData.AudioSpanData;
import com.selnotec.main.chatMsg.SpanData.BaseSpanData;
import com.selnotec.main.chatMsg.SpanData.EmoticonSpanData;
import com.selnotec.main.chatMsg.SpanData.SelectableTextSpanData;
import com.selnotec.main.chatMsg.SpanData.VoiceSpanData2;
import com.selnotec.main.misc.TextAnalysisUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * 混合格式的文本消息段解析
 */
class MixedTextParser extends MsgParserBase {

    public static void parseAll(ArrayList<MsgBuffer> buffers, MsgData msgData, ChatMessage cm) {
        for (int i = 0; i < buffers.size(); i++) {
            MsgBuffer buf = buffers.get(i);

            switch (buf.getType()) {
                case 18:
                    // Passing the current text length as stPos makes each text segment's spans
                    // start after everything appended before it; after a first segment "hi", the
                    // second segment's offsets begin at 2.
                    parseText(buffers.get(i), msgData, msgData.getText().length(), cm);
                    break;
                case 100:
                    parseGbk(buffers.get(i), msgData, cm);
                    break;
            }
        }
    }

    private static void parseText(MsgBuffer buf, MsgData msgData, int stPos, ChatMessage cm) {
        String text = null;
        try {
            text = new String(buf.getPayload(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Swapping one char for one char keeps the length unchanged, so the analysed offsets stay
        // valid for the appended text.
        if (text.contains("\t")) {
            text = text.replace('\t', ' ');
        }

        // Spans are computed before the append, relative to stPos, which equals the text length at
        // which this text will start.
        msgData.addSpans(buildSpans(stPos, text, cm.isSentByMe()));//记录解析出的spans

        appendText(text, msgData);//文本部分加入文本框中
        msgData.setForwarded(false);
        // Each text segment overwrites the content, so with several text segments the content
        // holds only the last one.
        msgData.setContent(text);
    }

    private static void parseGbk(MsgBuffer buf, MsgData msgData, ChatMessage cm) {
        String msgText = null;
        try {
            msgText = new String(buf.getPayload(), "GBK");
            msgText = msgText.substring(0, msgText.length());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        //仅取 \0 之前的第一段作为文件名
        String soundFileName = msgText.split("\0")[0];

        AudioSpanData span1 = new AudioSpanData();
        span1.setSelected(cm.isSentByMe());
        span1.setPath(soundFileName);
        // The duration comes from the message's priority field, as in AmrSegParser.
        span1.setDuration(cm.getPriority());
        msgData.addSpan(span1);

        msgData.setAudioPath(soundFileName);
        msgData.setAudioText(true);
    }

    /**
     * The analyser reports each match with start and end relative to text. Types 20, 26 and 3
     * become voice, emoticon and selectable-text spans, and all other types are dropped. Ranges
     * are shifted by from; with from 5, a match at 2–6 becomes 7–11.
     */
    private static ArrayList<BaseSpanData> buildSpans(final int from, String text, final boolean isSelfSent) {

        final ArrayList<BaseSpanData> spans = new ArrayList<>();//解析出的spans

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
