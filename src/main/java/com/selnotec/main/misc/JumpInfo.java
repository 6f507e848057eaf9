/*
 * Holds one pending navigation request and carries it out later on the main activity. Each setter
 * overwrites the single jumpType code and stores its own argument in its own field, so only the
 * last setter called before activate takes effect. activate then dispatches on that code through
 * ActivitySwitcher and resets the code to -1, so each request runs once. Arguments from earlier
 * setters stay in their fields after a later setter or after activate, but activate reads only the
 * field that goes with the current code.
 */
package com.selnotec.main.misc;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.MainActivity;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.processPM.ChatRequest;
import com.selnotec.main.serialization.selectMember.transponder.appShare.AppShareItemBase;

public class JumpInfo {
    /**
     * -1 means nothing is pending. The other codes are 0, 1, 3, 5, 6 and 7, each set by exactly
     * one setter and handled by the matching case in activate.
     */
    private int jumpType = -1;

    public void setDownedFile() {
        jumpType = 0;
        AppLogger.logInfo("jumpInfo", "jumpInfo, set, downedFile.");
    }

    private int webNsId = 0;

    public void setWebFile(int nsId) {
        jumpType = 1;
        webNsId = nsId;
        AppLogger.logInfo("jumpInfo", "jumpInfo, set, webfile. nsID=" + webNsId);
    }

    private String wpKeyId = "-1";

    public void setWpFile(String keyId) {
        jumpType = 6;
        wpKeyId = keyId;
        AppLogger.logInfo("jumpInfo", "jumpInfo, set, wpFile. keyID=" + wpKeyId);
    }

    /**
     * Keeps the key id stored by an earlier setWpFile and only logs it. The jump for code 7 opens
     * a view type and does not pass the key.
     */
    public void setWpFileStop() {
        jumpType = 7;
        AppLogger.logInfo("jumpInfo", "jumpInfo, set, wpFile. keyID=" + wpKeyId);
    }

    private String singleChatHk = null;

    public void setSingleChat(String hk) {
        jumpType = 3;
        singleChatHk = hk;
        AppLogger.logInfo("jumpInfo", "jumpInfo, set, singleChat. hk=" + singleChatHk);
    }

    private AppShareItemBase appShareInfo = null;

    public void setAppShare(AppShareItemBase appShareItem) {
        jumpType = 5;

        appShareInfo = appShareItem;
        // The class name is read from the argument, so the item must be non-null when this is
        // called.
        AppLogger.logInfo("jumpInfo", "jumpInfo, set, app share. info type=" + appShareItem.getClass().getName());
    }


    /**
     * Codes with no case of their own, such as 2 or 4, go to default and are simply cleared.
     */
    public void activate(MainActivity mainActivity) {

        switch (jumpType) {
            case -1:
                // no job
                break;
            case 0:
                AppLogger.logInfo("jumpInfo", "activate, downedFile jump.");
                // Passes the U_DOWNLOAD directory from the app's path config twice, once before
                // and once after the downloaded-file title string.
                ActivitySwitcher.switchToFileSelect(mainActivity, 1, 2,
                        mainActivity.getMainApp().getPathConfig().getDirPath("U_DOWNLOAD"),
                        mainActivity.getString(R.string.downloaded_file),
                        mainActivity.getMainApp().getPathConfig().getDirPath("U_DOWNLOAD"));
                break;
            case 1:
                AppLogger.logInfo("jumpInfo", "activate, webfile jump. nsID=" + webNsId);
                ActivitySwitcher.switchToFileWebfile(mainActivity, webNsId);
                break;
            case 3:
                AppLogger.logInfo("jumpInfo", "activate, singleChat jump. hk=" + singleChatHk);
                // parseHashKey yields an id pair or null. On null no screen opens, and the request
                // is still cleared below. Element 1 alone picks the branch, except that the pair
                // (0, 6) is checked first and makes the same call as the final fallback.
                int[] idPair = ChatTarget.parseHashKey(singleChatHk);
                if (idPair != null) {
                    if (idPair[0] == 0 && idPair[1] == 6) {
                        // The office assistant's chat opens like any other.
                        ActivitySwitcher.preSwitchToChat(mainActivity, singleChatHk, "");
                    } else if (idPair[1] == 7) {        // 0x07
                        // Codes 7 and 8 both queue the same request on the activity before
                        // switching screens: sub-command 53, with the hash key as its plain text.
                        // They differ only in which verification screen opens.
                        ChatRequest chatRequest = ChatRequest.newBySubCmd(53);        // 0x35
                        chatRequest.setPlainText(singleChatHk);
                        mainActivity.addTask(chatRequest);

                        ActivitySwitcher.switchToVerifyMember(mainActivity);
                    } else if (idPair[1] == 8) {        // 0x08
                        ChatRequest chatRequest = ChatRequest.newBySubCmd(53);        // 0x35
                        chatRequest.setPlainText(singleChatHk);
                        mainActivity.addTask(chatRequest);
                        ActivitySwitcher.switchToVerifyNorgroup(mainActivity, 0);
                    } else if (idPair[1] == 9) {  // 0x09
                        ActivitySwitcher.switchToVerifyMemberOther(mainActivity);
                    } else {
                        ActivitySwitcher.preSwitchToChat(mainActivity, singleChatHk, "");
                    }
                }
                break;
            case 5:
                AppLogger.logInfo("jumpInfo", "jump to appShareItem isNull=" + (appShareInfo == null));
                if (appShareInfo != null) {
                    ActivitySwitcher.switchToSelectMember(mainActivity, appShareInfo);
                }
                break;
            case 6:
                AppLogger.logInfo("jumpInfo", "activate, wpFile jump. keyID=" + wpKeyId);
                ActivitySwitcher.switchToNetdiskDetail(mainActivity, wpKeyId);
                break;
            case 7:
                AppLogger.logInfo("jumpInfo", "activate, wpFileStopDown jump. keyID=" + wpKeyId);
                ActivitySwitcher.switchToNetdiskViewType(mainActivity, 2);
                break;
            default:
                break;
        }
        // Runs after every case, including the no-op and unknown ones, so calling activate again
        // without a new setter does nothing.
        jumpType = -1;
    }

}
