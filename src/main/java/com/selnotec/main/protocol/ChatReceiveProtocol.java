/*
 * Consumes pushed chat packets for command 1057. The first body byte selects a handler method on
 * one ReceiveChatMsgHandler, which then reads the rest of the buffer itself. Nothing is ever
 * written for this command. The handler built in the constructor is shared by every packet, so any
 * state it keeps carries across messages.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.chatMsg.ReceiveChatMsgHandler;
import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;

public class ChatReceiveProtocol extends RequestProtocol
{
    private ReceiveChatMsgHandler chatHandler = null;

    public ChatReceiveProtocol(CoService coService)
    {
        super(1057, coService);
        chatHandler = new ReceiveChatMsgHandler(coService);
    }

    /**
     * Writes no body and returns false for every sub command; this protocol only reads.
     */
    @Override
    public boolean writeCommandBody(int subCMD, WriteBuffer buffer) {
        //不发送
        return false;
    }

    @Override
    public void onRespond(ReadBuffer buffer)
    {
        // Reading the sub id advances the buffer, so each handler starts at its own payload. It is
        // a signed byte, so a value above 127 arrives negative and falls to default.
        byte subId = buffer.readByte();
        AppLogger.logInfo("NsReceiveChat, 0x421, onRespond, subID= " + Integer.toHexString(subId));
        // dispatch by sub id to the chat message handler
        switch (subId)
        {
            case 0:
                chatHandler.handleSingleChatMsg(buffer);
                break;
            case 1:
                chatHandler.handleCoGroupMsg(buffer);
                break;
            case 2:
                chatHandler.handleImageUrls(0, buffer);
                break;
            case 3:
                chatHandler.handleImageUrls(1, buffer);
                break;
            case 5:
                chatHandler.handleRemindMsgType1(buffer);
                break;
            case 6:
                chatHandler.handleImageUrls(2, buffer);
                break;
            case 12:
                chatHandler.handleRemindMsgType0(buffer);
                break;
            case 13:
                chatHandler.handleImageUrls(3, buffer);
                break;
            case 14:
                chatHandler.handleAudioUrlsWithSender(0, buffer);
                break;
            case 15:
                chatHandler.handleRemindMsgType3(buffer);
                break;
            case 16:
                chatHandler.handleAudioUrls(1, buffer);
                break;
            case 17:
                chatHandler.handleAudioUrls(2, buffer);
                break;
            case 18:
                chatHandler.handleAudioUrls(3, buffer);
                break;
            case 19:
                chatHandler.handleSystemMsg(buffer);
                break;
            case 20:
                chatHandler.handleOfflineMsgNum(buffer);
                break;
            case 21:
                chatHandler.handleOfficeAssistantMsg(buffer);
                break;
            case 23:
                // Only this case calls the handler without the buffer.
                chatHandler.onConnected();
                break;
            case 24:
                chatHandler.handleStaffApplyMsg(buffer);
                break;
            case 26:
                chatHandler.handleDiscussGroupMsg(buffer);
                break;
            case 31:
                chatHandler.handleRoamImageAndAudioUrls(buffer);
                break;
            case 32:
                chatHandler.handleOfficeAssistantMsgWhenUnfreeze(buffer);
                break;
            case 33:
                chatHandler.handleTypedMsg(buffer, 3);
                break;
            case 34:
                chatHandler.handleTypedMsg(buffer, 1);
                break;
            case 35:
                chatHandler.handleNormalGroupMsg(buffer);
                break;
            default:
                break;
        }
    }

}
