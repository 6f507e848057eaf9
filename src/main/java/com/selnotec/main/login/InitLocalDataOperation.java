/*
 * Prepares a logged-in user's local data through the shared CoService. It creates the per-user
 * folders, opens the user database at the "U_DATA" path, checks the session uid against the stored
 * login user, and queues a series of messages. The queue covers the friend, chat, recent and group
 * refreshes, a login request and a sync. The main work runs only when an email is given and
 * session.enabled is still false, and it sets that flag at once so later runs skip it. A folder or
 * database failure ends the service with that code; every path returns 0.
 */
package com.selnotec.main.login;

import android.text.TextUtils;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.objmgr.LsParser;
import com.selnotec.main.objmgr.NotifyManager;
import com.selnotec.main.processPM.GroupInfoPacket;
import com.selnotec.main.processPM.LoginRequest;

public class InitLocalDataOperation extends BaseOperation {
    private String userEmail = null;
    private String username = null;
    private boolean forceLocal = false;
    private String extraData = null;

    /**
     * A leading "$" forces local mode and is stripped, e.g. "$alice" gives forceLocal true and
     * username "alice". A null username throws on startsWith.
     */
    private InitLocalDataOperation(CoService svc, String un, String em, String data) {
        super("InitLocalDataOP", svc);
        this.username = un;
        this.userEmail = em;
        this.extraData = data;
        this.forceLocal = username.startsWith("$");
        if (forceLocal) {
            username = username.substring(1);
        }
    }

    public static int run(String username, String email, String extraData,
                          CoService svc) {
        InitLocalDataOperation mOperation = new InitLocalDataOperation(svc, username, email,
                extraData);
        return mOperation.execute();
    }

    @Override
    protected int doExecute() {
        LsParser session = service.getSessionState();
        // Set on every run, even when the rest of the work is skipped.
        session.locked = forceLocal;
        boolean triggerRefresh;
        int result;
        triggerRefresh = !TextUtils.isEmpty(userEmail);

        if(!triggerRefresh) {
            result = 0;
        } else {
            // The email is non-empty here, so initUserPath returns 0 on success or 1 when the user
            // folder cannot be created.
            result = service.getSettingsStore().initUserPath(userEmail);
        }

        AppLogger.logDebug("InitLocalDataOp onExecute isInitLocalData = "
                + session.enabled);

        if (!session.enabled && triggerRefresh) {
            AppLogger.logVerbose("sp, initLocalDataOP, be username="
                    + username + " lsUid=" + service.getSessionState().msgKey);

            // Set before any further work, so a second run goes no further than initUserPath.
            session.enabled = true;

            NotifyManager.clearPushNotify(service);

            service.getBackgroundManager().getSettings().rememberPsd = true;
            service.getBackgroundManager().getSettings().save();

            if (result == 0) {
                // The database is opened only when the folders were created. Its result replaces
                // result, so a non-zero value reaches exitService below.
                result = service.getObjectManager().openDatabase(
                        service.getSettingsStore().getDirPath("U_DATA"),
                        forceLocal);
                service.getBackgroundManager().loadSettings(userEmail);
            }

            int lsUid = service.getSessionState().msgKey;
            // -1 means no uid is in the session, so there is no stored user to compare against.
            if (lsUid != -1) {
                String usermail = service.getObjectManager().
                        loadLoginUser(lsUid).getAccountName();

                AppLogger.logVerbose("InitLocalDataOP, "
                        + "usermail=" + usermail + " username=" + username);

                // A null or empty stored account name keeps the key; only a differing non-empty
                // name resets it.
                if (usermail != null && !usermail.equals("") &&
                        !usermail.equals(username)) {
                    service.getSessionState().resetKey();
                }
            }
            if (result == 0) {

                AppLogger.logVerbose("sp, initLocalDataOP, af username = "
                        + username + " lsUid = "
                        + service.getSessionState().msgKey);

                // Runs after the possible reset so that msgKey matches the current username before
                // the login user is loaded again.
                service.readUidToSession(username);

                service.getSessionState().nameA = service
                        .getObjectManager()
                        .loadLoginUser(
                                service.getSessionState().msgKey)
                        .getDigitId();

                AppLogger.logVerbose("sp, initLocalDataOP, af digitId = " + service.getSessionState().nameA);

                // Messages are queued in this order: friend refresh, pending chat, recent, depart
                // group, pending join, full group, the group info packet when fromCurrent returns
                // one, the login request and the recent sync.
                service.addPendingMsg(service.getObjectManager()
                        .getFriendSpBG().createRefreshAllPM());

                service.getObjectManager().getGroupBG().refreshVisibility();

                service.addPendingMsg(service.getChatMsgManager()
                        .buildPendingChatMsg());

                service.addPendingMsg(service.getObjectManager().getRecentlyBG()
                        .buildRecentPacket());

                service.addPendingMsg(service.getObjectManager().getGroupBG()
                        .buildDepartGroupPM(false));

                service.addPendingMsg(service.getObjectManager().getGroupBG()
                        .buildPendingJoinPM());

                service.addPendingMsg(service.getObjectManager()
                        .getGroupBG().buildFullGroupPM());

                GroupInfoPacket mGroupMsgPacket = GroupInfoPacket
                        .fromCurrent(service);
                if(mGroupMsgPacket!=null)
                    service.addPendingMsg(mGroupMsgPacket);

                AppLogger.logError("sendMessageToActivityProcess SimplePM" + service.getObjectManager().loadLoginUser(service.getSessionState().
                        msgKey).getAccountName());

                LoginRequest pktLoginReq = LoginRequest.create(0);
                String className = extraData;
                if (className != null) {
                    pktLoginReq.setClassName(className);
                }
                // The user name is set again below from the stored login user, and that later
                // value is the one sent.
                pktLoginReq.setUserName(username);

                pktLoginReq.setDigitId(userEmail);
                pktLoginReq.setEnableLoginJump(true);
                pktLoginReq.setUserName(
                        service.getObjectManager().loadLoginUser(
                                service.getSessionState().msgKey).getAccountName());

                pktLoginReq.setReserved2(false);
                pktLoginReq.setCommercialVisitor(service.getSessionState().isValid);

                service.addPendingMsg(pktLoginReq);

                service.addPendingMsg(service.getObjectManager()
                        .getRecentlyBG().buildSyncMessage());

                // The queue is flushed here only when clients are bound; otherwise sendPendingMsgs
                // is not called in this method.
                if (service.hasBoundClients()) {
                    service.sendPendingMsgs();
                    return 0;
                }
            } else {
                // Reached with the folder or database error code, e.g. 1 when the user folder
                // could not be created.
                service.exitService(result);
                return 0;
            }
        }
        return 0;
    }

}
