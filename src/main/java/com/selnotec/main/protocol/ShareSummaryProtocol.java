package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.processPM.ChatRequest;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Command 1652 looks up the summary for a share short code.
 */
public class ShareSummaryProtocol extends BaseProtocol {

    public ShareSummaryProtocol(CoService svr) {
        super(1652, svr);
    }

    private String shortCode;

    // Short codes of requests still waiting for a reply, oldest first.
    private final Queue<String> pendingCodes = new ConcurrentLinkedQueue<String>();

    public static void requestShareSummary(CoService svr, String shortCode) {
        ShareSummaryProtocol s = (ShareSummaryProtocol) svr
                .getProtocolHandler().getCCProtocol(
                        1652);
        s.setShortCode(shortCode);
        s.pendingCodes.add(shortCode);
        s.send();
    }

    @Override
    public boolean onSend(WriteBuffer wb) {
        // The short code is written as GBK.
        wb.writeGbkString(shortCode);

        return true;
    }

    @Override
    public void onRespond(ReadBuffer rb) {
        int ret = rb.readByte();
        String code = pendingCodes.poll();

        // Names and date follow only when ret is 0.
        if (ret == 0) {
            String realName = rb.readUtf8String();
            String roomName = rb.readUtf8String();
            String sessDate = rb.readUtf8String();

            // The share's summary (who shared, the room, the date) goes to the chat screens with
            // sub command 44, which refresh the shared file message of this short code.
            ChatRequest chatRequest = ChatRequest.newBySubCmd(44);
            chatRequest.putString("sharecode", code);
            chatRequest.putString("sharename", realName);
            chatRequest.putString("shareroom", roomName);
            chatRequest.putString("sharedate", sessDate);
            m_service.sendPm(chatRequest);

        } else {
            // The code logged is the one of the oldest request still waiting for a reply.
            AppLogger.logError ("请求网盘分享简要失败，该短码已取消("
                    + code + ")");
        }


    }

    private void setShortCode(String code) {
        shortCode = code;
    }
}
