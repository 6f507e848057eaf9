/*
 * Requests recommended friends and forwards the returned ids through sendPm as a
 * GroupSettingProcess message. requestRecommend fetches the registered instance for command 1130
 * and sends an empty body. onRespond posts a message for every reply, with a count of 0 when the
 * status byte reports failure.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.processPM.GroupSettingProcess;

//推荐好友协议
public class RecommendFriendProtocol extends BaseProtocol
{
    private int state = 0;

    public RecommendFriendProtocol(CoService coService)
    {
        super(1130, coService);
    }

    public static void requestRecommend(CoService service) {
        RecommendFriendProtocol recommendFriendProtocol = (RecommendFriendProtocol) service.getProtocolHandler().getCCProtocol(1130);
        recommendFriendProtocol.send();
        AppLogger.logInfo("recommendFriList", "0x46a, onSend.");
    }

    @Override
    public void onRespond(ReadBuffer buffer)
    {
        GroupSettingProcess groupSettingProcess = GroupSettingProcess.ofSubCmd(0);
        boolean _result;
        // Status byte 0 is success; any other value skips the list entirely.
        _result = buffer.readByte() == 0 ? true : false;
        AppLogger.logFatal("realTimeVoice " ,"测试 NsRecommendFriend(onRespond) : _result=" + _result);
        if(_result) {
            // The count is a short and each id a 4-byte int, stored by index 0 to count-1; for
            // example, count 2 reads two ints into slots 0 and 1.
            int len = buffer.readShort();
            groupSettingProcess.setCount(len);
            for (int i = 0; i < len; i++) {
                int fid = buffer.readInt();
                groupSettingProcess.setFid(i, fid);
                AppLogger.logFatal("realTimeVoice " ,"测试 NsRecommendFriend(onRespond) : _fid=" + fid);
            }
        }
        else
        {
            groupSettingProcess.setCount(0);
            AppLogger.logInfo("recommendFriList", "0x46a, onRespond. result fail.");
        }
        m_service.sendPm(groupSettingProcess);
    }

    @Override
    public boolean onSend(WriteBuffer buffer)
    {
        return true;
    }
}
