/*
 * Logs in to the file service over HTTP in two steps: sendLogin builds a GET query for the base
 * URL's mailverication.aspx endpoint and passes 5000 to sendGet, then parseLoginResult reads the
 * JSON reply. On code 0 the returned userV and the login type go into the login info, and the
 * whole reply goes to the config. baseUrl and loginType are kept as fields so the parse step sees
 * the values of the same call.
 */
package com.selnotec.main.offlinefile.netdisk;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.offlinefile.OfflineFileLoginInfo;
import com.selnotec.main.offlinefile.OfflineFileMgr;
import com.selnotec.main.task.taskMgr.TaskStarter;

import org.json.JSONObject;

public class LoginTask extends ServiceHttpCmd {
    private String baseUrl = null;
    private int loginType = 0;

    public LoginTask(CoService coService, OfflineFileMgr offlineFileService) {
        super(coService, offlineFileService);
    }

    public boolean login(String url, String user, String pass, int type) {
        if (sendLogin(url, user, pass, type)) return parseLoginResult();

        return false;
    }

    private boolean sendLogin(String url, String user, String pass, int type) {
        baseUrl = url;
        loginType = type;
        setUrlSegments(baseUrl, "mailverication.aspx");
        ensureQueryStart();
        // Type 2 selects the "loginSpecial" request type; every other value sends "login".
        if (loginType == 2) {
            appendParam("type", "loginSpecial");
        } else {
            appendParam("type", "login");
        }
        appendParam("acct", user);
        appendParam("pass", pass);
        appendParam("shortCode", "1");
        appendParam("encrypt", "1");
        appendParam("worktime", "0");
        appendParam("ver", "0");
        appendParam("keyver", "0");

        String terminal = OfflineFileLoginInfo.getTerminalName(type);
        appendParam("terminal", terminal);
        appendParam("platform", String.valueOf(3));
        trimTrailingAmp();
        AppLogger.logFatal("debugTest", "WPLogin sendLogin url=" + baseUrl);
        return sendGet(5000, (TaskStarter) null);
    }

    private boolean parseLoginResult() {
        JSONObject jsonObject = readJson();
        if (jsonObject == null) return false;

        // A missing code defaults to Integer.MIN_VALUE, so an absent field is never taken for
        // success (0).
        int retCode = jsonObject.optInt("code", Integer.MIN_VALUE);
        String userId = jsonObject.optString("userV");

        if (retCode == 0) {
            offlineCtx.getLoginInfo().putTerminal(userId, loginType);
            offlineCtx.getConfig().setData(jsonObject, loginType);
        } else {
            // Only codes 66021 and 66022 clear the stored token; other failures leave it as it is.
            if (retCode == 66021 || retCode == 66022) {
                offlineCtx.getLoginInfo().clearToken(false);
            }
            return false;
        }

        return true;
    }
}
