package com.selnotec.main.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.selnotec.main.chatMsg.ChatMsgManager;
import com.selnotec.main.chatMsg.SendingMsgManager;
import com.selnotec.main.database.CCDatabaseManager;
import com.selnotec.main.environment.PrefsManager;
import com.selnotec.main.login.InitLocalDataOperation;
import com.selnotec.main.login.LoginOp;
import com.selnotec.main.misc.IntentDeleteReceiver;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.polling.PollingUrlPool;
import com.selnotec.main.misc.polling.RotatingUrlList;
import com.selnotec.main.net.CCProtocolHandler;
import com.selnotec.main.net.NetWorkStateMgr;
import com.selnotec.main.net.NodeServerClient;
import com.selnotec.main.net.ProgressListener;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objects.FriendEntry;
import com.selnotec.main.objects.GroupDetail;
import com.selnotec.main.objmgr.LsParser;
import com.selnotec.main.misc.setting.SettingCommandHandler;
import com.selnotec.main.objmgr.ObjectManager;
import com.selnotec.main.objmgr.SettingData;
import com.selnotec.main.objmgr.VoiceVibrateManager;
import com.selnotec.main.objmgr.background.NonObjDataBackground;
import com.selnotec.main.objmgr.background.WebAttachmentMgr;
import com.selnotec.main.offlinefile.OfflineFileMgr;
import com.selnotec.main.processPM.ActivityProcessMessage;
import com.selnotec.main.processPM.GroupInfoPacket;
import com.selnotec.main.processPM.LoginRequest;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.processPM.ProcessPMBase;
import com.selnotec.main.processPM.UserInfoMessage;
import com.selnotec.main.misc.abnormalReporter.ReportManager;
import com.selnotec.main.objmgr.NotifyManager;
import com.selnotec.main.push.DeviceIDHandler;
import com.selnotec.main.push.PushNotificationDispatcher;
import com.selnotec.main.realTimeVoice.RealTimeAudioEngine;
import com.selnotec.main.realTimeVoice.RealTimeVoiceMgr;
import com.selnotec.main.state.DuringLoginState;
import com.selnotec.main.state.FinishLoginState;
import com.selnotec.main.state.LoadingState;
import com.selnotec.main.state.NetDownState;
import com.selnotec.main.state.StateManager;
import com.selnotec.main.task.taskMgr.CcStateTaskManager;
import com.selnotec.main.task.taskMgr.DelayLoadTaskManager;
import com.selnotec.main.task.taskMgr.StateTaskManager;
import com.selnotec.main.task.taskMgr.TaskManager;
import com.selnotec.main.task.taskMgr.WpDownloadUploadTaskManager;
import com.selnotec.main.protocol.AddFriendVerifyProtocol2;
import com.selnotec.main.protocol.DeleteLoginDeviceProtocol;
import com.selnotec.main.protocol.ModifyInfoProtocol;
import com.selnotec.main.protocol.UserLimitCheckProtocol;
import com.selnotec.main.protocol.AddTypeSwitchProtocol;
import com.selnotec.main.protocol.AppBoardProtocol;
import com.selnotec.main.protocol.UnconfirmedMsgCountProtocol;
import com.selnotec.main.protocol.ApplyFriendInfoProtocol;
import com.selnotec.main.protocol.ApplyGroupInfoProtocol;
import com.selnotec.main.protocol.ApplyJoinCompanyProtocol;
import com.selnotec.main.protocol.AttendanceProtocol;
import com.selnotec.main.protocol.BackStagePrivilegeProtocol;
import com.selnotec.main.protocol.BanGroupMemberProtocol;
import com.selnotec.main.protocol.BannedStatusNotifyProtocol;
import com.selnotec.main.protocol.BatchActiveUserProtocol;
import com.selnotec.main.protocol.AddStaffProtocol;
import com.selnotec.main.protocol.BatchVerifyProtocol;
import com.selnotec.main.protocol.ScreenShotSwitchProtocol;
import com.selnotec.main.protocol.BlackListProtocol;
import com.selnotec.main.protocol.CRMDataProtocol;
import com.selnotec.main.protocol.CancelEnterpriseProtocol;
import com.selnotec.main.protocol.CreateEnterpriseProtocol;
import com.selnotec.main.protocol.CellPhoneProtocol;
import com.selnotec.main.protocol.ChangePasswordProtocol;
import com.selnotec.main.protocol.ChatFlagsProtocol;
import com.selnotec.main.protocol.ChatMemberListProtocol;
import com.selnotec.main.protocol.ChatReceiveProtocol;
import com.selnotec.main.protocol.ChatRecordByIndexProtocol;
import com.selnotec.main.protocol.ChatSessionProtocol;
import com.selnotec.main.protocol.ClientInfoProtocol;
import com.selnotec.main.protocol.CompanyContactUidsProtocol;
import com.selnotec.main.protocol.CompanyInfoProtocol2;
import com.selnotec.main.protocol.CompanyVerifyProtocol;
import com.selnotec.main.protocol.ContactPhoneProtocol;
import com.selnotec.main.protocol.ContactQueryProtocol;
import com.selnotec.main.protocol.DelChatQuery;
import com.selnotec.main.protocol.DeleteWebAppNotify;
import com.selnotec.main.protocol.DeleteWebFileNotifyProtocol;
import com.selnotec.main.protocol.DeleteWebFileProtocol;
import com.selnotec.main.protocol.DestructMsgProtocol;
import com.selnotec.main.protocol.DeviceVerifyProtocol;
import com.selnotec.main.protocol.EmoticonProtocol;
import com.selnotec.main.protocol.FilterWordProtocol;
import com.selnotec.main.protocol.FindFriendProtocol;
import com.selnotec.main.protocol.FirstLoginNotifyProtocol;
import com.selnotec.main.protocol.FriendChatRecordProtocol;
import com.selnotec.main.protocol.FriendInfoProtocol;
import com.selnotec.main.protocol.FriendQueryProtocol;
import com.selnotec.main.protocol.FriendSpProtocol;
import com.selnotec.main.protocol.FriendVerifyConfigProtocol;
import com.selnotec.main.protocol.FullChatRecordExtProtocol;
import com.selnotec.main.protocol.FullChatRecordProtocol;
import com.selnotec.main.protocol.GetChatMsgContentProtocol;
import com.selnotec.main.protocol.GetInviteStatusProtocol;
import com.selnotec.main.protocol.GetJobListProtocol;
import com.selnotec.main.protocol.GetLoginDeviceProtocol;
import com.selnotec.main.protocol.GetNotifyCountProtocol;
import com.selnotec.main.protocol.GetOnlineFileInfoProtocol;
import com.selnotec.main.protocol.GetRecentRecordProtocol;
import com.selnotec.main.protocol.GetRecordListProtocol;
import com.selnotec.main.protocol.GetServerListProtocol;
import com.selnotec.main.protocol.GetSettingProtocol;
import com.selnotec.main.protocol.GetUserAttentionProtocol;
import com.selnotec.main.protocol.GetUserInfoProtocol;
import com.selnotec.main.protocol.GetUserSignInfoProtocol;
import com.selnotec.main.protocol.GetVerifyDismissEnterpriseProtocol;
import com.selnotec.main.protocol.GetWebAppMaterialProtocol;
import com.selnotec.main.protocol.GlobalSettingsProtocol;
import com.selnotec.main.protocol.GroupApplyNotifyProtocol;
import com.selnotec.main.protocol.GroupBanProtocol;
import com.selnotec.main.protocol.GroupBindInfoProtocol;
import com.selnotec.main.protocol.GroupMemberOperateProtocol;
import com.selnotec.main.protocol.GroupMemberStatusProtocol;
import com.selnotec.main.protocol.GroupSignInfoProtocol;
import com.selnotec.main.protocol.HeartbeatProtocol;
import com.selnotec.main.protocol.HotkeySyncProtocol;
import com.selnotec.main.protocol.IdListQuery;
import com.selnotec.main.protocol.InfoQueryProtocol;
import com.selnotec.main.protocol.InviteStatusProtocol;
import com.selnotec.main.protocol.KeepAliveProtocol;
import com.selnotec.main.protocol.KeepAliveProtocol2;
import com.selnotec.main.protocol.LeaveEnterpriseProtocol;
import com.selnotec.main.protocol.LockStatusProtocol;
import com.selnotec.main.protocol.LoginOptionProtocol;
import com.selnotec.main.protocol.LoginProtocol;
import com.selnotec.main.protocol.MobileWebUrlProtocol;
import com.selnotec.main.protocol.ModifyContactProtocol;
import com.selnotec.main.protocol.MsgConfirmProtocol;
import com.selnotec.main.protocol.NickNameQuery;
import com.selnotec.main.protocol.NotifySettingProtocol;
import com.selnotec.main.protocol.NsStaffInviteProtocol;
import com.selnotec.main.protocol.NsSubmitSignProtocol;
import com.selnotec.main.protocol.NullReplyProtocol;
import com.selnotec.main.protocol.OfficeDataProtocol;
import com.selnotec.main.protocol.OfflineFileListProtocol;
import com.selnotec.main.protocol.OnlineFileProtocol;
import com.selnotec.main.protocol.PayServiceProtocol;
import com.selnotec.main.protocol.PhotoVoiceUrlProtocol;
import com.selnotec.main.protocol.PicInfoProtocol;
import com.selnotec.main.protocol.PingProtocol;
import com.selnotec.main.protocol.PushTokenRegister;
import com.selnotec.main.protocol.QRCodeCommonLogin;
import com.selnotec.main.protocol.QRCodeLoginCheckProtocol;
import com.selnotec.main.protocol.QRCodeLoginProtocol;
import com.selnotec.main.protocol.QRCodeWebLogin;
import com.selnotec.main.protocol.QRCodeWebLoginProtocol;
import com.selnotec.main.protocol.ReadMsgProtocol;
import com.selnotec.main.protocol.RealTimeVoiceProtocol;
import com.selnotec.main.protocol.RealTimeVoiceProtocol2;
import com.selnotec.main.protocol.RecallChatQuery;
import com.selnotec.main.protocol.RecallMsgProtocol;
import com.selnotec.main.protocol.RecentContactProtocol;
import com.selnotec.main.protocol.RecommendFriendProtocol;
import com.selnotec.main.protocol.ReportStateCheckProtocol;
import com.selnotec.main.protocol.ReportViolationProtocol;
import com.selnotec.main.protocol.RequestTokenProtocol;
import com.selnotec.main.protocol.SdmsgPeriodProtocol;
import com.selnotec.main.protocol.SearchChatMsgProtocol;
import com.selnotec.main.protocol.SearchCompanyProtocol;
import com.selnotec.main.protocol.SearchRecordsProtocol;
import com.selnotec.main.protocol.SecurityGradeProtocol;
import com.selnotec.main.protocol.SelfInfoProtocol;
import com.selnotec.main.protocol.SendChatProtocol;
import com.selnotec.main.protocol.SendMsgConfirmProtocol;
import com.selnotec.main.protocol.ServerCloseProtocol;
import com.selnotec.main.protocol.ServerTimeProtocol;
import com.selnotec.main.protocol.SessionOperationProtocol;
import com.selnotec.main.protocol.SetHiddenContactsProtocol;
import com.selnotec.main.protocol.SetPasswordProtocol;
import com.selnotec.main.protocol.ShareSummaryProtocol;
import com.selnotec.main.protocol.ShortCodeProtocol;
import com.selnotec.main.protocol.SignSettingProtocol;
import com.selnotec.main.protocol.SignSettingProtocol2;
import com.selnotec.main.protocol.SmsRemainProtocol;
import com.selnotec.main.protocol.SmsVerifyCodeProtocol;
import com.selnotec.main.protocol.StartHardwareProtocol;
import com.selnotec.main.protocol.StatusNotifyProtocol;
import com.selnotec.main.protocol.StatusQueryProtocol;
import com.selnotec.main.protocol.StatusSwitchProtocol;
import com.selnotec.main.protocol.SyncDataProtocol;
import com.selnotec.main.protocol.SystemConfigProtocol;
import com.selnotec.main.protocol.ThoroughDeleteMsgProtocol;
import com.selnotec.main.protocol.TopRecentlyTalkerProtocol;
import com.selnotec.main.protocol.TopTalkerProtocol;
import com.selnotec.main.protocol.UploadLogProtocol;
import com.selnotec.main.protocol.UserInfoProtocol;
import com.selnotec.main.protocol.UserInfoProtocol2;
import com.selnotec.main.protocol.UserInfoProtocol3;
import com.selnotec.main.protocol.UserSettingProtocol;
import com.selnotec.main.protocol.UserStateProtocol;
import com.selnotec.main.protocol.VerifyProtocol;
import com.selnotec.main.protocol.VoiceCallProtocol;
import com.selnotec.main.protocol.WebChatMsgStateProtocol;
import com.selnotec.main.protocol.WebTimeProtocol;
import com.selnotec.main.protocol.WebUrlProtocol;
import com.selnotec.main.protocol.WebVisitorProtocol;
import com.selnotec.main.protocol.VisitorShieldProtocol;
import com.selnotec.main.protocol.PushSettingProtocol;
import com.selnotec.main.protocol.WorkTaskProtocol;
import com.selnotec.main.protocol.appguide.GetAppGuideInfo;
import com.selnotec.main.protocol.appguide.ModAppGuideInfo;
import com.selnotec.main.protocol.appguide.UpdateGuideMaxVersion;
import com.selnotec.main.protocol.group.AutoAddGroupInfo;
import com.selnotec.main.protocol.group.AutoAddGroupSettingInfo;
import com.selnotec.main.protocol.group.CoGroupInfoProtocol;
import com.selnotec.main.protocol.group.CreateNormalGroup;
import com.selnotec.main.protocol.group.DisGroupAddMemberFail;
import com.selnotec.main.protocol.group.DisGroupChangeTitle;
import com.selnotec.main.protocol.group.DisGroupCreate;
import com.selnotec.main.protocol.group.DisGroupDeleted;
import com.selnotec.main.protocol.group.DisGroupDisband;
import com.selnotec.main.protocol.group.DisGroupExit;
import com.selnotec.main.protocol.group.DisGroupInvite;
import com.selnotec.main.protocol.group.DisGroupJoinNotify;
import com.selnotec.main.protocol.group.DisGroupListSync;
import com.selnotec.main.protocol.group.DisGroupMemberOrder;
import com.selnotec.main.protocol.group.DisGroupMemberQuery;
import com.selnotec.main.protocol.group.DisGroupSetHint;
import com.selnotec.main.protocol.group.GroupJoin;
import com.selnotec.main.protocol.group.GroupKickNotify;
import com.selnotec.main.protocol.group.GroupLoginProtocol;
import com.selnotec.main.protocol.group.GroupMemberIdsProtocol;
import com.selnotec.main.protocol.group.GroupMemberManage;
import com.selnotec.main.protocol.group.GroupModInfoProtocol;
import com.selnotec.main.protocol.group.GroupMonitorProtocol;
import com.selnotec.main.protocol.group.GroupMsgFlagProtocol;
import com.selnotec.main.protocol.group.GroupOperateProtocol;
import com.selnotec.main.protocol.group.GroupOperateProtocol2;
import com.selnotec.main.protocol.group.GroupQueryProtocol;
import com.selnotec.main.protocol.group.NormalGroupInfoProtocol;
import com.selnotec.main.protocol.group.NormalGroupQueryProtocol;
import com.selnotec.main.protocol.memorandum.AddMemoLabelProtocol;
import com.selnotec.main.protocol.memorandum.AddMemoProtocol;
import com.selnotec.main.protocol.memorandum.DelMemoLabelProtocol;
import com.selnotec.main.protocol.memorandum.DelMemoProtocol;
import com.selnotec.main.protocol.memorandum.GetMemoContentProtocol;
import com.selnotec.main.protocol.memorandum.GetMemoLabelProtocol;
import com.selnotec.main.protocol.memorandum.ModifyMemoIndexProtocol;
import com.selnotec.main.protocol.memorandum.ModifyMemoLabelProtocol;
import com.selnotec.main.protocol.memorandum.ModifyMemoProtocol;
import com.selnotec.main.protocol.memorandum.NsGetMemoIndexProtocol;
import com.selnotec.main.protocol.remind.AddRemind;
import com.selnotec.main.protocol.remind.DeleteRemind;
import com.selnotec.main.protocol.remind.GetRemind;
import com.selnotec.main.protocol.remind.ModifyRemind;
import com.selnotec.main.protocol.remind.RemindDone;
import com.selnotec.main.protocol.remind.SyncRemind;
import com.selnotec.main.protocol.roam.GetRoamVerifyState;
import com.selnotec.main.protocol.roam.SetRoamState;
import com.selnotec.main.protocol.roam.ValidateRoamPassword;
import com.selnotec.main.protocol.userstatus.MsgStatus;
import com.selnotec.main.protocol.userstatus.UserStatus;
import com.selnotec.main.protocol.videocall.CreateVideoCall;
import com.selnotec.main.protocol.videocall.ErrorReporter;
import com.selnotec.main.protocol.videocall.JoinVideoCall;
import com.selnotec.main.protocol.videocall.RejectVideoCall;
import com.selnotec.main.protocol.videocall.StartVideoCall;
import com.selnotec.main.protocol.videocall.VideoCallDeleteNotify;
import com.selnotec.main.protocol.videocall.VideoCallInvite;
import com.selnotec.main.protocol.videocall.VideoCallOperator;
import com.selnotec.main.protocol.voicetotext.VoiceToTextProtocol;
/**
 * The messaging service. It runs in its own process (see the manifest), owns the connection to
 * the node server and the session data, and talks to the screens through Messengers: the screens
 * bind it (BaseActivity) and their messages arrive in msgHub's NotifyRouter; its messages to the
 * screens go out through msgHub.
 */
public class CoService extends Service {

    private static CoService instance = null;
    /** Pid of the service process; the crash handler kills it. */
    public static int servicePid = -1;
    /** Id of the service's main thread, for the database's main-thread checks. */
    public static int mainThreadId = -1;
    /** True while the service is in the net-down state (not logged in). */
    private static boolean ready = false;

    private ServiceMsgHub msgHub;
    private NodeServerClient netConnector;
    private NetWorkStateMgr netStateMgr;
    private NetWorkMgrLoop netLoop;
    private StateManager handlerRegistry;
    private LsParser sessionState;
    private CCDatabaseManager dataManager;
    private FileManager settingsStore;
    private ObjectManager objectManager;
    private NonObjDataBackground backgroundManager;
    private com.selnotec.main.objmgr.StateManager cacheManager;
    private ChatMsgManager chatMsgManager;
    private PrefsManager userInfoManager;
    private SendingMsgManager sendingMsgManager;
    private PollingUrlPool downloadServers;
    private RotatingUrlList uploadServers;
    private OfflineFileMgr offlineFileManager;
    private RealTimeVoiceMgr realTimeVoiceMgr;
    private RealTimeAudioEngine realTimeAudioEngine;
    private VoiceVibrateManager soundManager;
    private TaskManager taskManager;
    private TaskManager httpDownloadTaskMgr;
    private TaskManager httpUploadTaskMgr;
    private TaskManager thumbTaskMgr;
    private TaskManager qrCodeTaskMgr;
    private CcStateTaskManager offlineFileTaskMgr;
    private WpDownloadUploadTaskManager wpUDTaskMgr;
    private StateTaskManager wpOptTaskMgr;
    private StateTaskManager wpMoveTaskMgr;
    private DelayLoadTaskManager delayTaskMgr;
    private PushNotificationDispatcher pushManager;
    private WebAttachmentMgr backgroundTaskManager;
    /** Objects changed while the screens were away, saved and sent on flush. */
    private final ObjectRecorder fileRecorder = new ObjectRecorder();
    /** Messages waiting on transfers (web file forwards, uploads). */
    private final MsgHandler msgHandler = new MsgHandler();
    /** Told when the user removes a notification (registered after the login). */
    private final IntentDeleteReceiver deleteReceiver = new IntentDeleteReceiver(this);
    private DeviceIDHandler deviceIdHandler;

    /** Messages held until a screen is bound (see addPendingMsg). */
    private final java.util.LinkedList<ProcessPMBase> pendingMsgs = new java.util.LinkedList<>();
    /** The last login, for reconnecting. */
    private LoginOp.LoginParams lastLogin = null;
    private boolean started = false;
    private String deviceCheckFunction = null;
    private int savedAgId = 0;
    private int savedTid = 0;
    private boolean savedMediaOn = false;
    /** When the user last logged in (server seconds); recent chats before it are an unverified user's old ones. */
    private int loginTime = 0;

    public static CoService getInstance() {
        return instance;
    }

    public static void setReady(boolean isReady) {
        ready = isReady;
    }

    public static boolean isReady() {
        return ready;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        servicePid = Process.myPid();
        mainThreadId = (int) Looper.getMainLooper().getThread().getId();
        AppLogger.logInfo("CoService onCreate, pid=" + servicePid);

        msgHub = new ServiceMsgHub(this);
        sessionState = new LsParser();
        settingsStore = new FileManager(this);
        userInfoManager = new PrefsManager(this);
        dataManager = new CCDatabaseManager();
        dataManager.setContext(this);
        cacheManager = new com.selnotec.main.objmgr.StateManager();
        downloadServers = new PollingUrlPool();
        uploadServers = new RotatingUrlList();

        taskManager = new TaskManager(this, 1, "CCBGTaskManager", 10);
        httpDownloadTaskMgr = new TaskManager(this, 2, "HttpDownloadTaskMgr", 10);
        httpUploadTaskMgr = new TaskManager(this, 2, "HttpUploadTaskMgr", 10);
        thumbTaskMgr = new TaskManager(this, 1, "ThumbTaskMgr", 10);
        qrCodeTaskMgr = new TaskManager(this, 1, "QrCodeTaskMgr", 10);
        offlineFileTaskMgr = new CcStateTaskManager(this, 2, "OfflineFileTaskMgr", 10, 0);
        wpUDTaskMgr = new WpDownloadUploadTaskManager(this);
        wpOptTaskMgr = new StateTaskManager(this, 1, "WpOptTaskMgr", 10, 0);
        wpMoveTaskMgr = new StateTaskManager(this, 1, "WpMoveTaskMgr", 10, 0);
        delayTaskMgr = new DelayLoadTaskManager(this);

        handlerRegistry = new StateManager(this);
        handlerRegistry.registerState(new NetDownState());
        handlerRegistry.registerState(new DuringLoginState());
        handlerRegistry.registerState(new LoadingState());
        handlerRegistry.registerState(new FinishLoginState());
        setReady(true);

        netConnector = new NodeServerClient(this);
        netStateMgr = new NetWorkStateMgr(this, new ProgressListener() {
            @Override
            public void onProgress(int oldType, int newType) {
                // The network came back: log in again with the last login.
                if (newType != -1 && handlerRegistry.getCurrentState() == 0) {
                    reconnect();
                }
            }
        });
        netLoop = new NetWorkMgrLoop(netStateMgr, netConnector);
        // the one-to-one call protocol keeps the call manager from its construction on
        realTimeVoiceMgr = new RealTimeVoiceMgr();
        registerProtocols(netConnector.getProtocolHandler());

        backgroundManager = new NonObjDataBackground(this);
        sendingMsgManager = new SendingMsgManager(this);
        chatMsgManager = new ChatMsgManager(this);
        offlineFileManager = new OfflineFileMgr(this);
        objectManager = new ObjectManager(this);
        backgroundTaskManager = new WebAttachmentMgr(this);
        backgroundTaskManager.registerActivityMsgHandlers();
        realTimeAudioEngine = new RealTimeAudioEngine();
        soundManager = new VoiceVibrateManager(this);

        // This process shows the notifications (messages, pushes, transfers).
        NotifyManager.init(this);
        pushManager = new PushNotificationDispatcher(this);
        // The push SDK reports the device's push token; it goes to the server once logged in.
        deviceIdHandler = new DeviceIDHandler(this);
        registerReceiver(deviceIdHandler, new android.content.IntentFilter("com.zallarix.androidpushdemo.UPDATE_TOKEN_ACTION"));
        // This process's abnormal reports (ReportManager) are kept through the service.
        ReportManager.init(this);

        registerLoginHandlers();
        // The backgrounds answer the screens' messages (settings 25, my information 8, roam 53,
        // configuration 28, and each object list's own).
        objectManager.registerBackgroundHandlers();
        backgroundManager.registerActivityMsgHandlers();
        SettingCommandHandler.registerHandler(this);
        // the QR code screens' requests (message 46: check a scanned code, log another device in)
        new com.selnotec.main.objmgr.SubCmdDispatcher();
        netStateMgr.register();
        taskManager.startLoops();
        httpDownloadTaskMgr.startLoops();
        httpUploadTaskMgr.startLoops();
        thumbTaskMgr.startLoops();
        qrCodeTaskMgr.startLoops();
        offlineFileTaskMgr.startLoops();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A push payload ("msg") is shown as a notification while the screens are away.
        if (intent != null && intent.hasExtra("msg")) {
            pushManager.handleMessage(this, intent.getStringExtra("msg"));
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return msgHub.getBinder();
    }

    @Override
    public void onDestroy() {
        netLoop.stopAndJoin();
        netConnector.disconnect();
        netStateMgr.unregister();
        unregisterReceiver(deviceIdHandler);
        deleteReceiver.unregister();
        taskManager.stopLoops();
        httpDownloadTaskMgr.stopLoops();
        httpUploadTaskMgr.stopLoops();
        thumbTaskMgr.stopLoops();
        qrCodeTaskMgr.stopLoops();
        offlineFileTaskMgr.stopLoops();
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /** Every protocol handles its command for this service. */
    private void registerProtocols(CCProtocolHandler handler) {
        handler.registerCCProtocol(new AddFriendVerifyProtocol2(this));
        handler.registerCCProtocol(new AddTypeSwitchProtocol(this));
        handler.registerCCProtocol(new AppBoardProtocol(this));
        handler.registerCCProtocol(new UnconfirmedMsgCountProtocol(this));
        handler.registerCCProtocol(new ApplyFriendInfoProtocol(this));
        handler.registerCCProtocol(new ApplyGroupInfoProtocol(this));
        handler.registerCCProtocol(new ApplyJoinCompanyProtocol(this));
        handler.registerCCProtocol(new AttendanceProtocol(this));
        handler.registerCCProtocol(new BackStagePrivilegeProtocol(this));
        handler.registerCCProtocol(new BanGroupMemberProtocol(this));
        handler.registerCCProtocol(new BannedStatusNotifyProtocol(this));
        handler.registerCCProtocol(new BatchActiveUserProtocol(this));
        handler.registerCCProtocol(new BatchVerifyProtocol(this));
        handler.registerCCProtocol(new AddStaffProtocol(this));
        handler.registerCCProtocol(new ScreenShotSwitchProtocol(this));
        handler.registerCCProtocol(new BlackListProtocol(this));
        handler.registerCCProtocol(new CRMDataProtocol(this));
        handler.registerCCProtocol(new CancelEnterpriseProtocol(this));
        handler.registerCCProtocol(new CellPhoneProtocol(this));
        handler.registerCCProtocol(new ChangePasswordProtocol(this));
        handler.registerCCProtocol(new ChatFlagsProtocol(this));
        handler.registerCCProtocol(new ChatMemberListProtocol(this));
        handler.registerCCProtocol(new ChatReceiveProtocol(this));
        handler.registerCCProtocol(new ChatRecordByIndexProtocol(this));
        handler.registerCCProtocol(new ChatSessionProtocol(this));
        handler.registerCCProtocol(new ClientInfoProtocol(this));
        handler.registerCCProtocol(new CompanyContactUidsProtocol(this));
        handler.registerCCProtocol(new CompanyInfoProtocol2(this));
        handler.registerCCProtocol(new CompanyVerifyProtocol(this));
        handler.registerCCProtocol(new CreateEnterpriseProtocol(this));
        handler.registerCCProtocol(new ContactPhoneProtocol(this));
        handler.registerCCProtocol(new ContactQueryProtocol(this));
        handler.registerCCProtocol(new DelChatQuery(this));
        handler.registerCCProtocol(new DeleteWebAppNotify(this));
        handler.registerCCProtocol(new DeleteWebFileNotifyProtocol(this));
        handler.registerCCProtocol(new DeleteWebFileProtocol(this));
        handler.registerCCProtocol(new DestructMsgProtocol(this));
        handler.registerCCProtocol(new DeviceVerifyProtocol(this));
        handler.registerCCProtocol(new EmoticonProtocol(this));
        handler.registerCCProtocol(new FilterWordProtocol(this));
        handler.registerCCProtocol(new FindFriendProtocol(this));
        handler.registerCCProtocol(new FirstLoginNotifyProtocol(this));
        handler.registerCCProtocol(new FriendChatRecordProtocol(this));
        handler.registerCCProtocol(new FriendInfoProtocol(this));
        handler.registerCCProtocol(new FriendQueryProtocol(this));
        handler.registerCCProtocol(new FriendSpProtocol(this));
        handler.registerCCProtocol(new FriendVerifyConfigProtocol(this));
        handler.registerCCProtocol(new FullChatRecordExtProtocol(this));
        handler.registerCCProtocol(new FullChatRecordProtocol(this));
        handler.registerCCProtocol(new GetChatMsgContentProtocol(this));
        handler.registerCCProtocol(new GetInviteStatusProtocol(this));
        handler.registerCCProtocol(new GetJobListProtocol(this));
        handler.registerCCProtocol(new GetLoginDeviceProtocol(this));
        handler.registerCCProtocol(new GetNotifyCountProtocol(this));
        handler.registerCCProtocol(new GetOnlineFileInfoProtocol(this));
        handler.registerCCProtocol(new GetRecentRecordProtocol(this));
        handler.registerCCProtocol(new GetRecordListProtocol(this));
        handler.registerCCProtocol(new GetServerListProtocol(this));
        handler.registerCCProtocol(new GetSettingProtocol(this));
        handler.registerCCProtocol(new GetUserAttentionProtocol(this));
        handler.registerCCProtocol(new GetUserInfoProtocol(this));
        handler.registerCCProtocol(new GetUserSignInfoProtocol(this));
        handler.registerCCProtocol(new GetVerifyDismissEnterpriseProtocol(this));
        handler.registerCCProtocol(new GetWebAppMaterialProtocol(this));
        handler.registerCCProtocol(new GlobalSettingsProtocol(this));
        handler.registerCCProtocol(new GroupApplyNotifyProtocol(this));
        handler.registerCCProtocol(new GroupBanProtocol(this));
        handler.registerCCProtocol(new GroupBindInfoProtocol(this));
        handler.registerCCProtocol(new GroupMemberOperateProtocol(this));
        handler.registerCCProtocol(new GroupMemberStatusProtocol(this));
        handler.registerCCProtocol(new GroupSignInfoProtocol(this));
        handler.registerCCProtocol(new HeartbeatProtocol(this));
        handler.registerCCProtocol(new HotkeySyncProtocol(this));
        handler.registerCCProtocol(new IdListQuery(this));
        handler.registerCCProtocol(new InfoQueryProtocol(this));
        handler.registerCCProtocol(new InviteStatusProtocol(this));
        handler.registerCCProtocol(new KeepAliveProtocol(this));
        handler.registerCCProtocol(new KeepAliveProtocol2(this));
        handler.registerCCProtocol(new LeaveEnterpriseProtocol(this));
        handler.registerCCProtocol(new LockStatusProtocol(this));
        handler.registerCCProtocol(new LoginOptionProtocol(this));
        handler.registerCCProtocol(new LoginProtocol(this));
        handler.registerCCProtocol(new MobileWebUrlProtocol(this));
        handler.registerCCProtocol(new ModifyContactProtocol(this));
        handler.registerCCProtocol(new MsgConfirmProtocol(this));
        handler.registerCCProtocol(new NickNameQuery(this));
        handler.registerCCProtocol(new NotifySettingProtocol(this));
        handler.registerCCProtocol(new NsStaffInviteProtocol(this));
        handler.registerCCProtocol(new NsSubmitSignProtocol(this));
        handler.registerCCProtocol(new NullReplyProtocol(this));
        handler.registerCCProtocol(new OfficeDataProtocol(this));
        handler.registerCCProtocol(new OfflineFileListProtocol(this));
        handler.registerCCProtocol(new OnlineFileProtocol(this));
        handler.registerCCProtocol(new PayServiceProtocol(this));
        handler.registerCCProtocol(new PhotoVoiceUrlProtocol(this));
        handler.registerCCProtocol(new PicInfoProtocol(this));
        handler.registerCCProtocol(new PingProtocol(this));
        handler.registerCCProtocol(new PushTokenRegister(this));
        handler.registerCCProtocol(new QRCodeCommonLogin(this));
        handler.registerCCProtocol(new QRCodeLoginCheckProtocol(this));
        handler.registerCCProtocol(new QRCodeLoginProtocol(this));
        handler.registerCCProtocol(new QRCodeWebLogin(this));
        handler.registerCCProtocol(new QRCodeWebLoginProtocol(this));
        handler.registerCCProtocol(new ReadMsgProtocol(this));
        handler.registerCCProtocol(new RealTimeVoiceProtocol(this));
        handler.registerCCProtocol(new RealTimeVoiceProtocol2(this));
        handler.registerCCProtocol(new RecallChatQuery(this));
        handler.registerCCProtocol(new RecallMsgProtocol(this));
        handler.registerCCProtocol(new RecentContactProtocol(this));
        handler.registerCCProtocol(new RecommendFriendProtocol(this));
        handler.registerCCProtocol(new ReportStateCheckProtocol(this));
        handler.registerCCProtocol(new ReportViolationProtocol(this));
        handler.registerCCProtocol(new RequestTokenProtocol(this));
        handler.registerCCProtocol(new SdmsgPeriodProtocol(this));
        handler.registerCCProtocol(new SearchChatMsgProtocol(this));
        handler.registerCCProtocol(new SearchCompanyProtocol(this));
        handler.registerCCProtocol(new SearchRecordsProtocol(this));
        handler.registerCCProtocol(new SecurityGradeProtocol(this));
        handler.registerCCProtocol(new SelfInfoProtocol(this));
        handler.registerCCProtocol(new SendChatProtocol(this));
        handler.registerCCProtocol(new SendMsgConfirmProtocol(this));
        handler.registerCCProtocol(new ServerCloseProtocol(this));
        handler.registerCCProtocol(new ServerTimeProtocol(this));
        handler.registerCCProtocol(new SessionOperationProtocol(this));
        handler.registerCCProtocol(new SetHiddenContactsProtocol(this));
        handler.registerCCProtocol(new SetPasswordProtocol(this));
        handler.registerCCProtocol(new ShareSummaryProtocol(this));
        handler.registerCCProtocol(new ShortCodeProtocol(this));
        handler.registerCCProtocol(new SignSettingProtocol(this));
        handler.registerCCProtocol(new SignSettingProtocol2(this));
        handler.registerCCProtocol(new SmsRemainProtocol(this));
        handler.registerCCProtocol(new SmsVerifyCodeProtocol(this));
        handler.registerCCProtocol(new StartHardwareProtocol(this));
        handler.registerCCProtocol(new StatusNotifyProtocol(this));
        handler.registerCCProtocol(new StatusQueryProtocol(this));
        handler.registerCCProtocol(new StatusSwitchProtocol(this));
        handler.registerCCProtocol(new SyncDataProtocol(this));
        handler.registerCCProtocol(new SystemConfigProtocol(this));
        handler.registerCCProtocol(new ThoroughDeleteMsgProtocol(this));
        handler.registerCCProtocol(new TopRecentlyTalkerProtocol(this));
        handler.registerCCProtocol(new TopTalkerProtocol(this));
        handler.registerCCProtocol(new UploadLogProtocol(this));
        handler.registerCCProtocol(new UserInfoProtocol(this));
        handler.registerCCProtocol(new UserInfoProtocol2(this));
        handler.registerCCProtocol(new UserInfoProtocol3(this));
        handler.registerCCProtocol(new UserSettingProtocol(this));
        handler.registerCCProtocol(new UserStateProtocol(this));
        handler.registerCCProtocol(new VerifyProtocol(this));
        handler.registerCCProtocol(new VoiceCallProtocol(this));
        handler.registerCCProtocol(new WebChatMsgStateProtocol(this));
        handler.registerCCProtocol(new WebTimeProtocol(this));
        handler.registerCCProtocol(new WebUrlProtocol(this));
        handler.registerCCProtocol(new WebVisitorProtocol(this));
        handler.registerCCProtocol(new VisitorShieldProtocol(this));
        handler.registerCCProtocol(new PushSettingProtocol(this));
        handler.registerCCProtocol(new WorkTaskProtocol(this));
        handler.registerCCProtocol(new GetAppGuideInfo(this));
        handler.registerCCProtocol(new ModAppGuideInfo(this));
        handler.registerCCProtocol(new UpdateGuideMaxVersion(this));
        handler.registerCCProtocol(new AutoAddGroupInfo(this));
        handler.registerCCProtocol(new AutoAddGroupSettingInfo(this));
        handler.registerCCProtocol(new CoGroupInfoProtocol(this));
        handler.registerCCProtocol(new CreateNormalGroup(this));
        handler.registerCCProtocol(new DisGroupAddMemberFail(this));
        handler.registerCCProtocol(new DisGroupChangeTitle(this));
        handler.registerCCProtocol(new DisGroupCreate(this));
        handler.registerCCProtocol(new DisGroupDeleted(this));
        handler.registerCCProtocol(new DisGroupDisband(this));
        handler.registerCCProtocol(new DisGroupExit(this));
        handler.registerCCProtocol(new DisGroupInvite(this));
        handler.registerCCProtocol(new DisGroupJoinNotify(this));
        handler.registerCCProtocol(new DisGroupListSync(this));
        handler.registerCCProtocol(new DisGroupMemberOrder(this));
        handler.registerCCProtocol(new DisGroupMemberQuery(this));
        handler.registerCCProtocol(new DisGroupSetHint(this));
        handler.registerCCProtocol(new GroupJoin(this));
        handler.registerCCProtocol(new GroupKickNotify(this));
        handler.registerCCProtocol(new GroupLoginProtocol(this));
        handler.registerCCProtocol(new GroupMemberIdsProtocol(this));
        handler.registerCCProtocol(new GroupMemberManage(this));
        handler.registerCCProtocol(new GroupModInfoProtocol(this));
        handler.registerCCProtocol(new GroupMonitorProtocol(this));
        handler.registerCCProtocol(new GroupMsgFlagProtocol(this));
        handler.registerCCProtocol(new GroupOperateProtocol(this));
        handler.registerCCProtocol(new GroupOperateProtocol2(this));
        handler.registerCCProtocol(new GroupQueryProtocol(this));
        handler.registerCCProtocol(new NormalGroupInfoProtocol(this));
        handler.registerCCProtocol(new NormalGroupQueryProtocol(this));
        handler.registerCCProtocol(new AddMemoLabelProtocol(this));
        handler.registerCCProtocol(new AddMemoProtocol(this));
        handler.registerCCProtocol(new DelMemoLabelProtocol(this));
        handler.registerCCProtocol(new DelMemoProtocol(this));
        handler.registerCCProtocol(new GetMemoContentProtocol(this));
        handler.registerCCProtocol(new GetMemoLabelProtocol(this));
        handler.registerCCProtocol(new ModifyMemoIndexProtocol(this));
        handler.registerCCProtocol(new ModifyMemoLabelProtocol(this));
        handler.registerCCProtocol(new ModifyMemoProtocol(this));
        handler.registerCCProtocol(new NsGetMemoIndexProtocol(this));
        handler.registerCCProtocol(new AddRemind(this));
        handler.registerCCProtocol(new DeleteRemind(this));
        handler.registerCCProtocol(new GetRemind(this));
        handler.registerCCProtocol(new ModifyRemind(this));
        handler.registerCCProtocol(new RemindDone(this));
        handler.registerCCProtocol(new SyncRemind(this));
        handler.registerCCProtocol(new ModifyInfoProtocol(this));
        handler.registerCCProtocol(new DeleteLoginDeviceProtocol(this));
        handler.registerCCProtocol(new UserLimitCheckProtocol(this));
        handler.registerCCProtocol(new GetRoamVerifyState(this));
        handler.registerCCProtocol(new SetRoamState(this));
        handler.registerCCProtocol(new ValidateRoamPassword(this));
        handler.registerCCProtocol(new MsgStatus(this));
        handler.registerCCProtocol(new UserStatus(this));
        handler.registerCCProtocol(new CreateVideoCall(this));
        handler.registerCCProtocol(new ErrorReporter(this));
        handler.registerCCProtocol(new JoinVideoCall(this));
        handler.registerCCProtocol(new RejectVideoCall(this));
        handler.registerCCProtocol(new StartVideoCall(this));
        handler.registerCCProtocol(new VideoCallDeleteNotify(this));
        handler.registerCCProtocol(new VideoCallInvite(this));
        handler.registerCCProtocol(new VideoCallOperator(this));
        handler.registerCCProtocol(new VoiceToTextProtocol(this));    }

    /** The screens' messages that no manager listens to: binding, login and local data. */
    private void registerLoginHandlers() {
        registerHandler(ProcessPMBase.PM_BIND_ACTIVITY, new NotifyRouter.NotifyListener() {
            @Override
            public void onMessage(Message msg) {
                ActivityProcessMessage pm = ActivityProcessMessage.fromBundle(msg.getData());
                if (pm.getSubCMD() == 0) {
                    msgHub.registerClient(pm.getActivityCode(), msg.replyTo);
                    sendPendingMsgs();
                } else {
                    msgHub.removeClient(pm.getActivityCode());
                }
            }
        });
        registerHandler(0, new NotifyRouter.NotifyListener() {
            @Override
            public void onMessage(Message msg) {
                login(new GroupInfoPacket(msg.getData()));
            }
        });
        registerHandler(ProcessPMBase.PM_INIT_LOCAL_DATA, new NotifyRouter.NotifyListener() {
            @Override
            public void onMessage(Message msg) {
                UserInfoMessage pm = UserInfoMessage.fromBundle(msg.getData());
                String digitId = pm.getDigitId();
                InitLocalDataOperation.run(pm.getUserName(), digitId == null ? "" : digitId, pm.getClassName(), CoService.this);
            }
        });
        registerHandler(ProcessPMBase.PM_SIMPLE, new NotifyRouter.NotifyListener() {
            @Override
            public void onMessage(Message msg) {
                onSimpleRequest(LoginRequest.fromBundle(msg.getData()));
            }
        });
        // A screen's search of the objects kept here (selecting members, the search screens)
        final com.selnotec.main.misc.ChatListSyncHandler searchHandler = new com.selnotec.main.misc.ChatListSyncHandler(this);
        registerHandler(ProcessPMBase.PM_SEARCH, new NotifyRouter.NotifyListener() {
            @Override
            public void onMessage(Message msg) {
                searchHandler.handleCommand(com.selnotec.main.processPM.SearchPM.fromBundle(msg.getData()));
            }
        });
        // An enterprise web app's pages (the browser's message 19 sub 9): asked of the server (0x573 sub 7),
        // whose answer WebUrlProtocol hands the screens as message 19 sub 9; the browser's own pages (sub 5,
        // 6, 7, 12) through MobileWebUrlProtocol (1837), whose answer comes back under the same sub.
        registerHandler(19, new NotifyRouter.NotifyListener() {
            @Override
            public void onMessage(Message msg) {
                com.selnotec.main.processPM.BackgroundMessage pm = com.selnotec.main.processPM.BackgroundMessage.fromBundle(msg.getData());
                if (pm.getSubCMD() == 9) {
                    WebUrlProtocol.requestAppUrl(pm.getEnterId(), ChatTarget.parseId(pm.getHashKey()), pm.getRequestSeq(), pm.getAppId(), pm.getAppFlag(), pm.getAppFix());
                } else if (pm.getSubCMD() == 5) {
                    MobileWebUrlProtocol.requestDefaultUrl(CoService.this);
                } else if (pm.getSubCMD() == 6) {
                    MobileWebUrlProtocol.requestUrlType1(CoService.this);
                } else if (pm.getSubCMD() == 7) {
                    MobileWebUrlProtocol.requestUrlType4(CoService.this);
                } else if (pm.getSubCMD() == 12) {
                    MobileWebUrlProtocol.requestUrlType17(CoService.this);
                }
            }
        });
        // A screen asks for one object (0, 5 its detail): it gets what is kept (message 2 sub 3),
        // and the server is asked again when it is missing or the flag is set.
        registerHandler(2, new NotifyRouter.NotifyListener() {
            @Override
            public void onMessage(Message msg) {
                ObjectInfoMessage pm = ObjectInfoMessage.fromBundle(msg.getData());
                if (pm.getSubCMD() == 0 || pm.getSubCMD() == 5) {
                    ChatTarget target = objectManager.getObjectByKey(pm.getText(0));
                    if (target != null) {
                        target.flushMessage(pm.getPrimaryFlag());
                    }
                }
            }
        });
        // The record bar's voice to text (RecordingLayout.onAudioData): the recording goes up in parts
        // through VoiceToTextProtocol (2416), whose answer comes back to the screens as message 61.
        registerHandler(61, new NotifyRouter.NotifyListener() {
            @Override
            public void onMessage(Message msg) {
                com.selnotec.main.processPM.RecordQueryMessage pm = com.selnotec.main.processPM.RecordQueryMessage.fromBundle(msg.getData());
                VoiceToTextProtocol.startVoiceToText(pm.getJsonString(), pm.getContentRecord(), pm.getTotalNumber());
            }
        });
    }

    /** The login button (or the auto-login of the start screens): runs LoginOp. */
    private void login(GroupInfoPacket pm) {
        LoginOp.LoginParams params = new LoginOp.LoginParams(pm.getAnnouncement(), pm.getDescription(), pm.getTag(), pm.getLimit());
        params.clsName = pm.getAvatar();
        params.firstLogin = pm.isRead();
        params.relogin = pm.isEnabled37();
        params.userInputPassword = pm.getRole() == 0;
        params.pendingFlag = pm.isEnabled43();
        lastLogin = params;
        LoginOp.start(this, params);
    }

    private void onSimpleRequest(LoginRequest pm) {
        switch (pm.getSubCMD()) {
            case 8: // log out
                lastLogin = null;
                netLoop.stopAndJoin();
                netConnector.disconnect();
                getProtocolHandler().setIsFinishLogin(false);
                handlerRegistry.switchState(0);
                sessionState.clearState();
                break;
            case 10: // the app went to the foreground (true) or the background
                AppLogger.logInfo("CoService, app foreground: " + pm.getFront());
                break;
            case 23: // the SMS code of a login by phone (the login form's "get code"), asked over HTTP
                taskManager.submit(new com.selnotec.main.task.GetVerifyCodeTask(this, pm.getPhone()));
                break;
            case 38: // an SMS code to the account's phone for the login device verification
                SmsVerifyCodeProtocol.sendLoginDeviceVerify();
                break;
            case 43: // an SMS code to the account's phone for this client (roam password, phone verify)
                SmsVerifyCodeProtocol.sendClientVerify();
                break;
            case 36: // the device check (emulator) before a clock-in or sign: its result to the screens
                LoginRequest check = LoginRequest.create(36);
                check.setFront(com.selnotec.main.misc.EmulatorDetector.isAndroidEmulator(false, getDeviceInfoString()));
                sendPm(check);
                break;
            default:
                AppLogger.logInfo("CoService, LoginRequest sub " + pm.getSubCMD());
                break;
        }
    }

    // ------------------------------------------------------------------ to the screens

    /** Sends a message to the bound screens; it is dropped when none is bound. */
    public void sendPm(ProcessPMBase msg) {
        msgHub.enqueue(msg, false);
    }

    /** Sends a message to the bound screens, or keeps it until one binds. */
    public void sendPmForced(ProcessPMBase msg) {
        msgHub.enqueue(msg, true);
    }

    /** Sends an object's current data to the screens. */
    public void sendPm(ChatTarget target) {
        target.flushMessage(false);
    }

    /**
     * A person's info came (1150 sub 9): he goes to the screens; when a screen forced it, his names
     * in his companies are asked too (1844 sub 1), and he goes to them again when they come.
     */
    public void refreshFriend(FriendEntry fe, boolean force) {
        fe.flushMessage(force);
        if (force) {
            NickNameQuery.queryFriendNames(fe.getId());
        }
    }

    /** Holds a message until sendPendingMsgs, or until a screen binds. */
    public void addPendingMsg(ProcessPMBase msg) {
        if (msg != null) {
            synchronized (pendingMsgs) {
                pendingMsgs.add(msg);
            }
        }
    }

    public void sendPendingMsgs() {
        if (!hasBoundClients()) {
            return;
        }
        synchronized (pendingMsgs) {
            while (!pendingMsgs.isEmpty()) {
                sendPm(pendingMsgs.removeFirst());
            }
        }
    }

    public boolean hasBoundClients() {
        return msgHub.clientCount() > 0;
    }

    /** A toast on the current screen. */
    public void sendTextToUi(String text) {
        LoginRequest pm = LoginRequest.create(18);
        pm.setToastContent(text);
        sendPm(pm);
    }

    /** Listens to the screens' messages of one command (one listener each). */
    public void registerHandler(int cmd, NotifyRouter.NotifyListener listener) {
        msgHub.addListener(cmd, listener);
    }

    // ------------------------------------------------------------------ connection and session

    /** Logs in again with the last login, when one was made. */
    public void reconnect() {
        if (lastLogin != null && handlerRegistry.getCurrentState() == 0) {
            lastLogin.relogin = true;
            lastLogin.firstLogin = false;
            LoginOp.start(this, lastLogin);
        }
    }

    /** Ends the service after a fatal error (6: the native library failed to load). */
    public void exitService(int code) {
        AppLogger.logError("CoService exit, code=" + code);
        LoginRequest pm = LoginRequest.create(7);
        pm.setCrashType(code);
        sendPmForced(pm);
        stopSelf();
    }

    /** True the first time after the service started. */
    public boolean markStarted() {
        boolean first = !started;
        started = true;
        return first;
    }

    public String getDeviceInfoString() {
        return android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL + " Android " + android.os.Build.VERSION.RELEASE;
    }

    /** A login that the server refused for the account: the saved login (history.bin) goes. */
    public void clearMiscFile() {
        FileManager.deleteFile(settingsStore.getDirPath("MISC") + "history.bin");
    }


    public int getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(int loginTime) {
        this.loginTime = loginTime;
    }

    public void setDeviceCheckFunction(String function) {
        deviceCheckFunction = function;
    }

    public CCProtocolHandler getProtocolHandler() {
        return netConnector.getProtocolHandler();
    }

    public NodeServerClient getNetConnector() {
        return netConnector;
    }

    public NetWorkMgrLoop getNetLoop() {
        return netLoop;
    }

    public NetWorkStateMgr getNetStateMgr() {
        return netStateMgr;
    }

    public StateManager getHandlerRegistry() {
        return handlerRegistry;
    }

    public LsParser getSessionState() {
        return sessionState;
    }

    /** The logged-in user's own data. */
    public GroupDetail getCurrentUser() {
        return (GroupDetail) objectManager.getObject(99, sessionState.msgKey);
    }

    /** The per-user and per-account preferences. */
    public PrefsManager getUserInfoManager() {
        return userInfoManager;
    }

    public PollingUrlPool getDownloadServers() {
        return downloadServers;
    }

    public RotatingUrlList getUploadServers() {
        return uploadServers;
    }

    // ------------------------------------------------------------------ data and managers

    public ObjectManager getObjectManager() {
        return objectManager;
    }

    public CCDatabaseManager getDataManager() {
        return dataManager;
    }

    public FileManager getSettingsStore() {
        return settingsStore;
    }

    public NonObjDataBackground getBackgroundManager() {
        return backgroundManager;
    }

    public com.selnotec.main.objmgr.StateManager getCacheManager() {
        return cacheManager;
    }

    public ChatMsgManager getChatMsgManager() {
        return chatMsgManager;
    }

    public SendingMsgManager getSendingMsgManager() {
        return sendingMsgManager;
    }

    public OfflineFileMgr getOfflineFileManager() {
        return offlineFileManager;
    }

    public RealTimeVoiceMgr getRealTimeVoiceMgr() {
        return realTimeVoiceMgr;
    }

    /** The voice call engine's client. */
    public RealTimeAudioEngine getRealTimeAudioEngine() {
        return realTimeAudioEngine;
    }

    /** The attachments of web pages and forms (message 37). */
    public WebAttachmentMgr getBackgroundTaskManager() {
        return backgroundTaskManager;
    }

    /** Objects changed while the screens were away (saved and sent on flush). */
    public ObjectRecorder getFileRecorder() {
        return fileRecorder;
    }

    /** Messages waiting on transfers: web file forwards and their results, upload results. */
    public MsgHandler getMsgHandler() {
        return msgHandler;
    }

    /** Told when the user removes a notification. */
    public IntentDeleteReceiver getDeleteReceiver() {
        return deleteReceiver;
    }

    /** The pushed messages' notifications and their counts. */
    public PushNotificationDispatcher getPushManager() {
        return pushManager;
    }

    /** Message sounds, ringtones and vibration. */
    public VoiceVibrateManager getSoundManager() {
        return soundManager;
    }

    /** Takes the user id of the account name from the saved accounts into the session. */
    public void readUidToSession(String userName) {
        sessionState.setMsgKeyIndex(userInfoManager.getUserDataPrefs().getUid(userName));
    }

    public TaskManager getTaskManager() {
        return taskManager;
    }

    public TaskManager getHttpDownloadTaskMgr() {
        return httpDownloadTaskMgr;
    }

    public TaskManager getHttpUploadTaskMgr() {
        return httpUploadTaskMgr;
    }

    public TaskManager getThumbTaskMgr() {
        return thumbTaskMgr;
    }

    public TaskManager getQrCodeTaskMgr() {
        return qrCodeTaskMgr;
    }

    public CcStateTaskManager getOfflineFileTaskMgr() {
        return offlineFileTaskMgr;
    }

    public WpDownloadUploadTaskManager getWpUDTaskMgr() {
        return wpUDTaskMgr;
    }

    public StateTaskManager getWpOptTaskMgr() {
        return wpOptTaskMgr;
    }

    public StateTaskManager getWpMoveTaskMgr() {
        return wpMoveTaskMgr;
    }

    public DelayLoadTaskManager getDelayTaskMgr() {
        return delayTaskMgr;
    }

    // ------------------------------------------------------------------ call state kept for the voice screens

    public int getSavedAgId() {
        return savedAgId;
    }

    public void setSavedAgId(int agId) {
        savedAgId = agId;
    }

    public int getSavedTid() {
        return savedTid;
    }

    public void saveMediaOn() {
        savedMediaOn = true;
    }

    public boolean isSavedMediaOn() {
        return savedMediaOn;
    }

    public void clearSaved() {
        savedAgId = 0;
        savedTid = 0;
        savedMediaOn = false;
    }
}
