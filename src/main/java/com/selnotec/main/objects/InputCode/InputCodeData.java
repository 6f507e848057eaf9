/*
 * Reacts to the result of a code check: when it succeeded and the given activity reports its
 * network ready, a settings message is built and queued on that activity, and otherwise nothing
 * happens.
 */
package com.selnotec.main.objects.InputCode;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.processPM.SettingsProcessMessage;

import java.io.Serializable;

public class InputCodeData implements Serializable {

    public InputCodeData() {
    }


    public void verifyCodeRet(BaseActivity activityToRefresh, boolean isSuccess) {
        AppLogger.logTrace("mirror_zh", "InputCodeData:verifyCodeRet:17:isSuccess="+isSuccess);
        if (isSuccess && activityToRefresh.isNetworkReady()) {
            SettingsProcessMessage pm = SettingsProcessMessage.create(6);
            pm.setOption14(false);
            pm.setText15("");
            activityToRefresh.addTask(pm);
        }
    }


}
