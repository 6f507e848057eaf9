/*
 * Sends an enterprise sign setting under command 2070 and applies it locally once the server
 * accepts it. setSignSetting stores the type, the two flags and the interval on the registered
 * instance, then calls send(). onSend writes these values. When the reply arrives, onRespond reads
 * the enterprise id and either copies the same stored values into that enterprise's sign data or
 * asks that data to resend itself.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.EnterpriseSignData;

public class SignSettingProtocol2 extends BaseProtocol {
    public SignSettingProtocol2(CoService svr) {
        super(2070, svr);
    }
    private int signType = -1;
    private boolean visible = false;
    private boolean autoSend = false;
    private int interval = 0;

    public static void setSignSetting(int signType,boolean visible,boolean autoSend,int interval)
    {
        CoService svr = CoService.getInstance();
        SignSettingProtocol2 s = (SignSettingProtocol2) svr
            .getProtocolHandler()
            .getCCProtocol(2070);
        s.signType = signType;
        s.visible = visible;
        s.autoSend = autoSend;
        // An interval of zero or below is replaced by 500. For example, an interval of 0 is sent
        // as 500, although the log below prints the argument, which is 0.
        s.interval = interval>0?interval:500;
        s.send();
        AppLogger.logVerbose("NsSetSignSetting, send:" + visible+" , "+autoSend +" , "+interval);
    }
    @Override
    public boolean onSend(WriteBuffer pb){
        // The wire order is type (int), visible (1 or 0 byte), auto send (1 or 0 byte), interval
        // (int).
        pb.writeInt(signType);
        pb.writeByte((byte)(visible?1:0));
        pb.writeByte((byte)(autoSend?1:0));
        pb.writeInt(interval);
        return true;
    }

    @Override
    public boolean onRespond(int iCmd, ReadBuffer rb)
    {
        byte result = rb.readByte();
        AppLogger.logInfo("sign~", "NsSetSignSetting,respond,result:" + result);
        int entId = rb.readInt();
        EnterpriseSignData signData = m_service.getObjectManager().getNetdiskBG().getSignSetting(entId);
        // On success, the local record receives the values held from the last send, not values
        // read from the reply.
        if(result == 0) {
            signData.setEnterprise(visible);
            signData.setAutoRefresh(autoSend);
            signData.setLastSignTime(interval);
        }else{
            // On failure, the record's current data is sent again instead of the rejected change.
            signData.sendSignData();
        }
        return true;
    }
}
