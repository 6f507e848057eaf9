package com.selnotec.main.chatMsg.segment;

import com.selnotec.main.chatMsg.ChatMessage;
import com.selnotec.main.chatMsg.SpanData.PairSpanData;
import com.selnotec.main.chatMsg.SpanData.VoiceSpanData;
import com.selnotec.main.core.FileManager;
import com.selnotec.main.misc.AppLogger;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * 语音消息段解析
 */
class AmrSegParser extends MsgParserBase {

    public static void parse(MsgBuffer buf, MsgData msgData, int stPos, ChatMessage cm) {
        String msgText = null;
        try {
            msgText = new String(buf.getPayload(), "GBK");
            msgText = msgText.substring(0, msgText.length());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        //仅取 \0 之前的第一段作为文件名
        String soundFileName = msgText.split("\0")[0];

        VoiceSpanData span1 = new VoiceSpanData();
        span1.setSelected(cm.isSentByMe());
        span1.setAudioPath(soundFileName);
        // The clip duration is taken from the message's priority field.
        span1.setDuration(cm.getPriority());
        msgData.addSpan(span1);
        // This must be stored before isAudioExist runs, because that method reads the name back
        // through getAudioPath.
        msgData.setAudioPath(soundFileName);

        String toParse = "";
        AppLogger.logDebug("AmrSegParse parse fp="+cm.getFingerprint()+", isAudioExist="+isAudioExist(msgData,cm));
        if (!isAudioExist(msgData,cm)) {
            toParse = "loading…";
        }
        PairSpanData span2 = new PairSpanData();
        span2.setStartIndex(-7829368);
        span2.setText(toParse);
        span2.setEndIndex(14);

        msgData.addSpan(span2);

        if (cm.isSentByMe()) {//自己发的
            span2.setRange(stPos, stPos + toParse.length());
            appendText(toParse, msgData);
            // The voice span covers the full decoded payload, including anything after the NUL,
            // not just the file name. Example: stPos 10, "loading…" (8 chars) and a 12-char
            // payload give a status span of 10–18 and a voice span of 18–30.
            span1.setRange(stPos + toParse.length(), stPos + toParse.length() + msgText.length());
            appendText(msgText, msgData);
        } else {//接收到的
            span1.setRange(stPos, stPos + msgText.length());
            appendText(msgText, msgData);
            span2.setRange(stPos + msgText.length(), stPos + msgText.length() + toParse.length());
            appendText(toParse, msgData);
        }
    }

    /**
     * The path is built by plain concatenation of the directory and the file name, so the
     * directory string is expected to end with a separator. A path that resolves outside the
     * directory returns false without consulting FileManager.
     */
    private static boolean isAudioExist(MsgData md,ChatMessage cm) {
        String s = cm.getService().getSettingsStore().getDirPath("U_AUD");
        String audFileName = s + md.getAudioPath();
        if (!isUnderDir(s, audFileName)) {
            return false;
        }
        boolean isFileOk = FileManager.checkAndDeleteEmptyFile(audFileName);
        return isFileOk;
    }

    private static boolean isUnderDir(String dir, String path) {
        String d = dir == null ? "" : dir;
        try {
            String base = new File(d).getCanonicalPath();
            // A separator is re-added to the canonical base only when the given dir was empty or
            // ended with one. This lets "/a/b/" reject "/a/bc/x" while a bare "/a/b" still
            // prefix-matches it. A null dir is treated as "", which resolves to the working
            // directory.
            if ((d.isEmpty() || d.endsWith("/") || d.endsWith(File.separator))
                    && !base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
}
