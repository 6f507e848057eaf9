/*
 * Fetches the job list for a category with command 0x826 and replaces the job list held by the
 * file background object. sendRequest sets the category on the shared instance and sends it, and
 * onSend writes it as one int. On result 0 the list is cleared, refilled in server order, and
 * notifyFgJobList is called with the reply's session tag.
 */
package com.selnotec.main.protocol;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objmgr.background.GroupInfoBackground;

import org.apache.commons.net.util.Base64;

public class GetJobListProtocol extends BaseProtocol {
    /**
     * Stays -1 until sendRequest sets it.
     */
    private int category = -1;

    public GetJobListProtocol(CoService coService) {
        super(0x826, coService);
    }

    @Override
    public boolean onSend(WriteBuffer wb) {
        wb.writeInt(category);
        return true;
    }

    @Override
    public void onRespond(ReadBuffer readBuffer) {
        int result = readBuffer.readShort();
        AppLogger.logFatal("debug", "NsGetJobList(onRespond) : " + result);
        if (result == 0) {
            int sessionTag = readBuffer.readInt();

            GroupInfoBackground fileBG = m_service.getObjectManager().getFileBG();
            HashList<Integer, String> fgJobList = fileBG.getFgJobList();
            // The list is cleared before parsing, so a failure partway through leaves only the
            // jobs read so far.
            fgJobList.clear();

            try {
                int jobCount = readBuffer.readShort();
                AppLogger.logFatal("debug", "NsGetJobList(onRespond) : " + jobCount);

                for (int i = 0; i < jobCount; i++) {
                    int jobId = readBuffer.readInt();
                    // Each name comes as a Base64 text read with the GBK reader; it is decoded to
                    // bytes and then read as UTF-8.
                    String jobName = new String(Base64.decodeBase64(readBuffer.readGbkString()), "utf-8");
                    fgJobList.putLast(jobId, jobName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            fileBG.notifyFgJobList(false, sessionTag);
        }
    }

    public static void sendRequest(CoService coService, int category) {
        GetJobListProtocol p = (GetJobListProtocol) coService.getProtocolHandler().getCCProtocol(0x826);
        p.category = category;
        p.send();
    }
}
