/*
 * Sends a chat-message search request and passes the raw reply to the chat background object for
 * parsing. sendSearchChatMsg writes all nine parameters onto the shared instance and then sends,
 * and onSend serializes them in a fixed order.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;

public class SearchChatMsgProtocol extends BaseProtocol
{
    //查找类型
    private int searchType = 0;

    //对象类型
    private int objectType = 0;

    //发送时间类型
    private int timeType = 0;

    //目标类型
    private int targetType = 0;

    //会话或者群的id
    private int targetId = 0;

    //关键字
    private String searchStr = "";

    //起始消息号
    private int startSeq = 0;

    //请求数目
    private int requestNum = 0;

    //查找方向
    private int direct = 0;

    public SearchChatMsgProtocol(CoService coService)
    {
        super(2144, coService);
    }

    /**
     * Every call overwrites all nine fields, so nothing from an earlier search carries over;
     * targetID lands in targetId.
     */
    public static void sendSearchChatMsg(CoService service, int searchType, int objectType, int timeType, int targetType, int targetID, String searchStr, int startSeq, int requestNum, int direct) {
        SearchChatMsgProtocol searchChatMsgProtocol = (SearchChatMsgProtocol) service.getProtocolHandler().getCCProtocol(2144);
        searchChatMsgProtocol.setParams(searchType, objectType, timeType, targetType, targetID, searchStr, startSeq, requestNum, direct);
        searchChatMsgProtocol.send();
    }

    private void setParams(int searchType, int objectType, int timeType, int targetType, int targetID, String searchStr, int startSeq, int requestNum, int direct) {
        this.searchType = searchType;
        this.objectType = objectType;
        this.timeType = timeType;
        this.targetType = targetType;
        this.targetId = targetID;
        this.searchStr = searchStr;
        this.startSeq = startSeq;
        this.requestNum = requestNum;
        this.direct = direct;
    }

    @Override
    public boolean onSend(WriteBuffer buffer)
    {
        // Wire order is four type bytes, int target id, UTF-8 keyword, int start sequence, short
        // request count and direction byte. The byte casts keep only the low 8 bits, so a type of
        // 257 would go out as 1.
        buffer.writeByte((byte)searchType);
        buffer.writeByte((byte)objectType);
        buffer.writeByte((byte)timeType);
        buffer.writeByte((byte)targetType);
        buffer.writeInt(targetId);
        buffer.writeUtf8String(searchStr);
        buffer.writeInt(startSeq);
        buffer.writeShort(requestNum);
        buffer.writeByte((byte)direct);
        AppLogger.logFatal("SearchChatMsg", "NsSearchChatMsg, NsSearchChatMsg, 0x860, onSend, mSearchType= " + searchType + ",mObjectType=" + objectType
        + ", timeType= " + timeType + ", targetType= " + targetType + ", targetID= " + targetId + ", searchStr= " + searchStr + ", startSeq= " + startSeq + ", requestNum= " + requestNum + ", direct= " + direct);
        return true;
    }

    @Override
    public void onRespond(ReadBuffer buffer)
    {
        // The body is left unparsed here; onSearchResponse reads it from the current buffer
        // position.
        m_service.getObjectManager().getChatBG().onSearchResponse(buffer);
    }

}
