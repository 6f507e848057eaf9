/*
 * Boot screen that decides where the app goes on each start. Every onStart first closes a
 * PhotoPreviewActivity sitting on top of the activity stack. It then queues tasks that restore a
 * saved user and may try a login. Finally it reads the intent extras: a share, an update or
 * another notification either jumps straight to its screen when an activity already exists, or is
 * kept in the app's JumpInfo for later. Many paths end in isOnlineFlag, which resumes the top
 * stacked intent or starts initialization.
 */
package com.selnotec.main.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.config.ConfigSettingActivity;
import com.selnotec.main.annotation.NotPushToActivityStack;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.FileUtils;
import com.selnotec.main.misc.JumpInfo;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objmgr.HistoryLoginUser;
import com.selnotec.main.processPM.ChatRequest;
import com.selnotec.main.processPM.FileUploadMessage;
import com.selnotec.main.processPM.GroupInfoPacket;
import com.selnotec.main.processPM.UserInfoMessage;
import com.selnotec.main.serialization.selectMember.transponder.appShare.AppShareItemBase;

import java.io.File;
import java.util.Arrays;

@NotPushToActivityStack
public class StartActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The release flag is set to false before super.onCreate, so it is already in place while
        // the base class creates the screen.
        setReleaseOnSwitchOut(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.boot);
    }

    @Override
    public void onStart() {
        super.onStart();

        fixScaledDensity();
        
        startCoService();

        restoreLoginState();
    }
    
    /**
     * Queues up to two tasks. A UserInfoMessage built from the saved history user is queued only
     * when user view data exists and that user has a password. A login packet is queued only when
     * the top stacked activity is none of the login, web browser and config setting screens, the
     * network monitor reports state 0, and a history user is loaded.
     */
    private void startCoService() {
        if(getMainApp().getUserViewData() != null) {
        	HistoryLoginUser usr = HistoryLoginUser.load(getMainApp().getPathConfig().getDirPath(
        	        "MISC"));
        	if(usr != null && usr.hasPassword()) {
        	    UserInfoMessage automsg = UserInfoMessage.create();
                automsg.setUserName(usr.getName());
                String strDigitId = usr.getDigitId();
                if(strDigitId == null)
                {
                	strDigitId = "";
                }
                
                automsg.setDigitId(strDigitId);
                automsg.setClassName(this.getActivityName());
                addTask(automsg);
        	}
        }
        
        // 尝试登录
        String strCurrentActivityName = this.getMainApp().getActivityStackManager().getTopActivityName();
        if(!TextUtils.isEmpty(strCurrentActivityName)
        		&& !strCurrentActivityName.equals(LoginActivity.class.getName())
        		&& !strCurrentActivityName.equals(WebBroswerActivity.class.getName())
                && !strCurrentActivityName.equals(ConfigSettingActivity.class.getName())) {
        	
        	if(getMainApp().getNetworkMonitor().getState() == 0) {
        		HistoryLoginUser usr = this.getMainApp().getHistoryUserData();
        		if(usr != null) {
        			// The login data rides in the packet's fields: avatar holds this activity's
        			// name, announcement the display name, description the password and tag the
        			// digit id. Limit is 2 for a dynamic-password user and 0 otherwise.
        			GroupInfoPacket loginMsg = GroupInfoPacket.create();
        			loginMsg.setAvatar(this.getActivityName());
        			loginMsg.setAutoJoin(true);
        			
        			loginMsg.setAnnouncement(usr.getDisplayName());
                    loginMsg.setDescription(usr.getPassword());
                    loginMsg.setRead(true);
                    loginMsg.setTag(usr.getDigitId());
                    loginMsg.setLimit(usr.isDynaPass() ? 2 : 0);
                    AppLogger.logVerbose("StartActivity, tryLogin, isDynaPass: " + usr.isDynaPass());
                    addTask(loginMsg);
        		}
        		
        		AppLogger.logInfo("loginInfo","startActivity_tryLogin, curAct=" + strCurrentActivityName + ", his=" + usr);
        	}

        }
    }

    /**
     * Closes the top stacked activity only when it is a PhotoPreviewActivity; an empty stack or an
     * unknown name leaves everything as it is.
     */
    private void fixScaledDensity() {
        String curActivityName = this.getMainApp().getActivityStackManager().getTopActivityName();
        if (curActivityName != null) {
            BaseActivity activity = this.getMainApp().getActivityStackManager().getActivityByName(curActivityName);
            if (activity != null) {
                if (PhotoPreviewActivity.class.getName().equals(activity.getActivityName())) {
                    activity.closeActivity();
                }
            }
        }
    }

    /**
     * Routes on the launch intent's extras in a fixed order: no extras, a killed service, a shared
     * item, then the "notify" type. For each case, an existing activity means the target screen is
     * opened now. Otherwise, for several notify types, the target is saved in JumpInfo so that it
     * can be opened after start-up.
     */
    private void restoreLoginState() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        AppLogger.logVerbose("jumpInfo",
                "StartActivity(processIntent) flag: " + intent.getFlags() + " , "
                        + String.format("%08x", intent.getFlags()));
        // Read before finished activities are cleared, so it reflects the stack as it stood before
        // that clean-up.
        boolean isActivityExist = this.getMainApp().getActivityStackManager().getTopActivity() != null;
        this.getMainApp().getActivityStackManager().clearFinishedActivities();

        // A share goes straight to member selection only when this and isActivityExist are both
        // true.
        boolean hasMainActivity =
                (this.getMainApp().getUserViewData() != null)
                        && this.getMainApp().getActivityStackManager().hasActivity(MainActivity.class.getName());

        HistoryLoginUser his = this.getMainApp().getHistoryUserData();
        // Auto login counts as possible only with a saved user who passes the settings check and
        // has a password.
        boolean isAutoLoginOk =
                (his != null) && his.checkSettingData(this.getMainApp()) && his.hasPassword();

        JumpInfo jump = this.getMainApp().getJumpInfo();
        if (null == bundle) {
            AppLogger.logInfo("jumpInfo", "startAct, no bundle jump.");
            isOnlineFlag(false);
            return;
        }

        // Passing true to isOnlineFlag opens the initialize screen even when a top intent exists.
        if (bundle.getBoolean("service_killed", false) == true) {
            AppLogger.logInfo("jumpInfo", "startAct, service killed jump.");
            isOnlineFlag(true);
            return;
        }

        AppShareItemBase item = AppShareItemBase.parseIntent(this, intent);
        if (item != null) {
            setReleaseOnSwitchOut(true);
            if (isActivityExist && hasMainActivity) {
                AppLogger.logInfo("jumpInfo", " AppShareItemBase startAct, app Share, , loginAble=" + isAutoLoginOk);
                ActivitySwitcher.switchToSelectMember(this, item);
            } else {
                // Without a running main screen, the share is kept in JumpInfo. If an activity
                // exists and auto login is possible, the current tag becomes the login screen
                // before switching to the main default screen; otherwise the normal resume path
                // runs.
                jump.setAppShare(item);
                AppLogger.logInfo("jumpInfo",
                        "AppShareItemBase startAct, app Share, consAct=" + isActivityExist + ", loginAble="
                                + isAutoLoginOk);
                if (isActivityExist && isAutoLoginOk) {
                    AppLogger.logInfo("jumpInfo", "AppShareItemBase startAct, app Share, loginAble, jump");
                    this.getMainApp().getActivityStackManager().setCurrentTag(LoginActivity.class.getName());
                    ActivitySwitcher.switchToMainDefault(this);
                } else {
                    AppLogger.logInfo("jumpInfo", "AppShareItemBase startAct, app Share, inProper, conAct="
                            + isActivityExist + ", loginAble=" + isAutoLoginOk);
                    isOnlineFlag(false);
                }
            }
            return;
        }

        int notifyType = bundle.getInt("notify", 0);
        AppLogger.logFatal("jumpInfo", "StartActivity(processIntent) : " + notifyType);
        if (notifyType == 0) {
            AppLogger.logInfo("jumpInfo", "startAct, invalid notify jump.");
            isOnlineFlag(false);
            return;
        }
        else if (notifyType == 7) {
            // With an empty path, type 7 queues a FileUploadMessage with sub-command 1 and sets
            // status state 3. A non-empty path is installed only if isOwnPackageArchive accepts
            // it. All three cases then go through isOnlineFlag(false).
            String path = bundle.getString("path");
            if (TextUtils.isEmpty(path)) {
                FileUploadMessage msg = FileUploadMessage.ofSubCmd(1);
                addTask(msg);
                this.getMainApp().getStatusInfo().setState(3);
            } else if (isOwnPackageArchive(path)) {
                FileUtils.installApk(this, new File(path));
            } else {
                AppLogger.logError("jumpInfo", "startAct, notify_update, package not accepted. path=" + path);
            }
            isOnlineFlag(false);
            AppLogger.logInfo("jumpInfo", "startAct, notify_update, jump. path=" + path);
            return;
        }
        else if (notifyType == 3) {
            String hk = bundle.getString("hashkey");
            int type = bundle.getInt("rtv_type");
            int state = bundle.getInt("rtv_state");
            AppLogger.logInfo("realTimeVoice ", "StartActivity(processIntent) :  hk="+hk+",state="+state+",type="+type);
            // The call state is stored first, and then the type picks the switch: 0 calls
            // switchToRTVSingle, 1 switchToRTVConferenceCalling, 2 switchToVideoCall. Type 1
            // stores the hash key only for state 1, states 0 and 2 switch without it, and other
            // states or types switch nowhere but still return. Without an existing activity,
            // control falls to the delayed jump at the end and nothing is saved.
            if (isActivityExist) {
                AppLogger.logInfo("jumpInfo", "startAct, notify_rtv, jump. hk=" + hk + ", state=" + state);
                // as for a share: this screen goes once the call's screen has taken its place
                setReleaseOnSwitchOut(true);
                this.getMainApp().getRtvStateMgr().setRTVState(type, state);

                switch (type) {
                    case 0:
                        this.getMainApp().getRtvStateMgr().setChatHashKey(hk);
                        ActivitySwitcher.switchToRTVSingle(this);
                        break;

                    case 1:
                        if (state == 1) {
                            this.getMainApp().getRtvStateMgr().setChatHashKey(hk);
                            ActivitySwitcher.switchToRTVConferenceCalling(this);
                        }
                        else if (state == 0 || state == 2) {
                            ActivitySwitcher.switchToRTVConferenceCalling(this);
                        }
                        break;

                    case 2:
                        this.getMainApp().getRtvStateMgr().setChatHashKey(hk);
                        ActivitySwitcher.switchToVideoCall(this, hk);
                        break;
                }

                return;
            }
        }
        else if (notifyType == 1) {
            String nk = bundle.getString("hashkey");
            if (isActivityExist) {
                AppLogger.logInfo("jumpInfo", "startAct, notify_singleChat, jump. hk=" + nk);
                // The hash key's parsed id picks the screen. Ids 7 and 8 first queue a ChatRequest
                // with sub-command 53 carrying the key, and 8 also passes the "flag" extra as the
                // chat type. Ids 9, 23 and 24 open their own screens. Any other id releases the
                // current chat and opens the chat for this key with an empty name.
                if(ChatTarget.parseId(nk) == 7) {
                    ChatRequest videoSingleReq = ChatRequest.newBySubCmd(53);
                    videoSingleReq.setPlainText(nk);
                    this.addTask(videoSingleReq);
                    ActivitySwitcher.switchToFileSelectVideoAlbum(this, 0);
                } else if(ChatTarget.parseId(nk) == 8) {
                    ChatRequest verifyReq = ChatRequest.newBySubCmd(53);
                    verifyReq.setPlainText(nk);
                    this.addTask(verifyReq);
                    
                    int chatType = bundle.getInt("flag");
                    ActivitySwitcher.switchToVerifyNorgroup(this, chatType);
                } else if(ChatTarget.parseId(nk) == 9){
                    ActivitySwitcher.switchToVerifyMemberOther(this);
                } else if (ChatTarget.parseId(nk) == 23) {
                    ActivitySwitcher.switchToConfRecord(this);
                } else if(ChatTarget.parseId(nk) == 24) {
                    ActivitySwitcher.switchToGroupInvite(this);
                } else {
                	this.getMainApp().getChatMessageManager().releaseCurrent();
                    ActivitySwitcher.preSwitchToChat(this, nk, "");
                }

                return;
            } else {
                jump.setSingleChat(nk);
            }
        }
        else if (notifyType == 2) {
            // Type 2 saves nothing in JumpInfo, so without an existing activity only the final
            // isOnlineFlag runs.
            if (isActivityExist) {
                AppLogger.logInfo("jumpInfo", "startAct, notify_multiChat, jump.");
                ActivitySwitcher.switchToMainPage(this, 0);
                return;
            }
        }
        else if (notifyType == 5) {
            if (isActivityExist) {
                AppLogger.logInfo("jumpInfo", "startAct, notify_downedFile, jump.");
                ActivitySwitcher.switchToFileSelect(this, 1,
                        2, this.getMainApp().getPathConfig()
                                .getDirPath("U_DOWNLOAD"), getString(R.string.downloaded_file), this
                                .getMainApp().getPathConfig().getDirPath("U_DOWNLOAD"));
                return;
            } else {
                jump.setDownedFile();
            }
        }
        else if (notifyType == 6) {
            // Type 6 reads "id" as an int, so a missing id gives 0; type 9 reads the same key as a
            // string.
            int keyId = bundle.getInt("id");
            if (isActivityExist) {
                AppLogger.logInfo("jumpInfo", "startAct, notify_webfile, jump. keyId=" + keyId);
                ActivitySwitcher.switchToFileWebfile(this, keyId);
                return;
            } else {
            	jump.setWebFile(keyId);
            }
        }
        else if (notifyType == 9) {
            String keyId = bundle.getString("id");
            if (isActivityExist) {
                AppLogger.logInfo("jumpInfo", "startAct, notify_WPfile, jump. keyID=" + keyId);
                ActivitySwitcher.switchToNetdiskDetail(this, keyId);
                return;
            } else {
                jump.setWpFile(keyId);
            }
        }else if (notifyType == 10) {
            if (isActivityExist) {
                AppLogger.logInfo("jumpInfo", "startAct, notify_WPfile,stop download jump");
                ActivitySwitcher.switchToNetdiskViewType(this, 2);
                return;
            } else {
                jump.setWpFileStop();
            }
        }
        
        // Reached by every notify type that neither returned nor jumped, including unknown types
        // and types whose target was saved in JumpInfo.
        AppLogger.logInfo("jumpInfo", "startAct, notify delay jump. notifyType=" + notifyType);
        isOnlineFlag(false);
    }
    
    /**
     * Accepts the archive only if it parses, has at least one signature, declares this app's
     * package name, and has a signature array equal, element by element and in order, to the
     * installed app's. For example, an archive signed like this app but declaring another package
     * returns false before the installed app is read. Any exception also gives false.
     */
    private boolean isOwnPackageArchive(String path) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return own.signatures != null && Arrays.equals(own.signatures, archive.signatures);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Clears finished activities, then restarts the top stacked intent. With no top intent, or
     * when needJump is true, the initialize screen opens instead. If this launch brought an
     * existing task to the front, nothing is restarted and this screen just finishes.
     */
    private void isOnlineFlag(boolean needJump) {
        this.getMainApp().getActivityStackManager().clearFinishedActivities();
        Intent startIntent = this.getMainApp().getActivityStackManager().getTopIntent();
        AppLogger.logDebug("pluginInfo", "StartActivity top activity = "+ this.getMainApp().getActivityStackManager().getTopActivityName());
        if (startIntent == null || needJump) {
            ActivitySwitcher.switchToInitialize(this);
        } else {
            if ((this.getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
                finish();
            } else {
                ActivitySwitcher.startIntent(this, startIntent);
            }
        }
    }

    @Override
    protected void initViews() {
    }
    
    @Override
    protected boolean isStatusBarVisible() {
        return false;
    }
}
