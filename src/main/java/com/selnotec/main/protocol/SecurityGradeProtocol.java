/*
 * Sets a security grade under command 2310 by sending a single byte. The reply's result byte goes
 * to a ResultLevelPM with sub command 1. setSecurityGrade stores the grade and then calls send(),
 * and onSend writes that stored value.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.processPM.ResultLevelPM;

public class SecurityGradeProtocol extends BaseProtocol {
    public SecurityGradeProtocol(CoService svr) {
        super(2310, svr);
    }

    /**
     * Static, so the value is shared by all instances; onSend reads whatever was set last.
     */
    private static byte grade;

    public static void setSecurityGrade(CoService svr, byte grade) {
        SecurityGradeProtocol s = (SecurityGradeProtocol) svr
                .getProtocolHandler().getCCProtocol(2310);
        s.grade = grade;
        s.send();
    }

    @Override
    protected boolean onSend(WriteBuffer wb) {
        wb.writeByte(grade);

        return true;
    }

    @Override
    public void onRespond(ReadBuffer rb) {
        byte result = rb.readByte();
        AppLogger.logDebug("NsSetSecurityGradle:= " + result);
        //界面显示
        ResultLevelPM settingPB = ResultLevelPM.forSubCmd(1);
        // The raw result byte is forwarded unchanged and left for the receiver to interpret.
        settingPB.setResult(result);

        m_service.sendPm(settingPB);
    }
}
