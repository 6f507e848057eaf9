/*
 * Looks up an activation code and passes the reply on as a staff-management message. execute()
 * requests a string for the code with a 5-second timeout. attach() builds a sub-command 22 message
 * carrying the code, fills it from the JSON reply and sends it through the service.
 */
package com.selnotec.main.task.wptask;

import android.content.Context;
import android.text.TextUtils;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.DownloadConfig;
import com.selnotec.main.net.Downloader;
import com.selnotec.main.processPM.StaffManageMessage;
import com.selnotec.main.task.taskMgr.BaseTask;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**激活员工信息*/

public class GetActivateStaffInfoTask extends BaseTask {
    private String activationCode;
    private String resultStr = null;

    /**
     * Codes put on the message: OK when the reply has result 0, CAN_NOT_CONNECT_SERVER when no
     * reply came back, and NOTIFY_TIME_OUT for any other result value.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RESULT{
        byte OK = 0, CAN_NOT_CONNECT_SERVER = 1, NOTIFY_TIME_OUT = 2;
    }

    /**激活员工信息*/
    public GetActivateStaffInfoTask(String activationCode) {
        super("CCGetActivateStaffInfoTask");
        this.activationCode = activationCode;
    }

    @Override
    public void execute() {
        DownloadConfig downloadConfig = DownloadConfig.Builder.create()
                .setTimeout(5000)
                .build();
        // An empty or null string here is read by attach() as a failed connection.
        resultStr = Downloader.getString(activationCode, downloadConfig);
        AppLogger.logDebug("mirror_zh", "CCGetActivateStaffInfoTask:onHandle:29:resultStr="+resultStr);
    }

    @Override
    public void attach(Context context) {
        StaffManageMessage pm = StaffManageMessage.ofSubCmd(22);
        pm.setSlotThree(activationCode);
        if (TextUtils.isEmpty(resultStr)) {
            AppLogger.logError("mirror_zh", "CCGetActivateStaffInfoTask:onTaskFinishNotify:43:resultStr = null!");
            pm.setResultCode(RESULT.CAN_NOT_CONNECT_SERVER);
        }else {
            try {
                JSONObject obj = new JSONObject(resultStr);
                // optInt gives 0 when the "result" key is missing, so such a reply is treated as a
                // valid code.
                int result = obj.optInt("result");
                if (result == 0) {//有效的激活码
                    pm.setResultCode(RESULT.OK);

                    String companyName = obj.optString("companyName");
                    String sendName = obj.optString("sendName");
                    pm.setCompanyName(companyName,0);
                    pm.setStaffName(sendName,0);

                    // A missing phone array counts as empty, which gives a staff size of 0; each
                    // entry goes into slot one at its own index.
                    JSONArray array = obj.optJSONArray("cellphone");
                    if (array == null) {
                        array = new JSONArray();
                    }
                    pm.setStaffSize(array.length());
                    String str = null;
                    for (int i = 0; i < array.length(); i++) {
                        str = array.optString(i);
                        pm.setSlotOne(str,i);
                    }

                }else {
                    pm.setResultCode(RESULT.NOTIFY_TIME_OUT);
                }
            } catch (JSONException e) {
                AppLogger.logInfo("mirror_zh", "CCGetActivateStaffInfoTask:onTaskFinishNotify:51:");
                e.printStackTrace();
            }
        }

        CoService.getInstance().sendPm(pm);
    }
}
