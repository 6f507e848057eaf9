/*
 * State 3, entered once login has finished: onEnter announces the state, then starts or refreshes
 * the service's message, contact, recent, cloud, settings and enterprise parts in a fixed order. A
 * block guarded by the cache manager's active flag runs first-activation work and then sets the
 * flag, and the method ends with group and friend updates, a chat message flush and a cloud
 * download reset.
 */
package com.selnotec.main.state;

import com.jallenia.pushservice.sdk.JalleniaPushProxy;
import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.misc.UploadLogHelper;
import com.selnotec.main.misc.abnormalReporter.ReportManager;
import com.selnotec.main.processPM.StateMessage;
import com.selnotec.main.protocol.WebUrlProtocol;
import com.selnotec.main.push.PushMsgHandler;

public class FinishLoginState extends State {

    public FinishLoginState() {
        super(3, "FinishLoginDateState");
    }

    @Override
    public void onEnter(State lastState, final CoService service) {
        // The state message goes out before any other work starts.
        service.sendPm(StateMessage.ofState( 3 ));
        service.getSendingMsgManager().start();
        service.getChatMsgManager().load();
        service.getObjectManager().getFriendSpBG().sendRefreshAll();
        service.getObjectManager().getRecentlyBG().requestSync();
        service.getObjectManager().getRecentlyBG().refreshFromServer();
        service.getObjectManager().getCloudBG().resumeUnfinishedTasks();
        service.getBackgroundManager().loadSettings( service.getSessionState().nameA );
        WebUrlProtocol.requestIps(service);
        service.getObjectManager().getEnterpriseBG().dispatchPendingTasks();
        UploadLogHelper.uploadPendingLogs();
        ReportManager.updateState( true );

        // 非第一次登录不要执行
        if ( !service.getCacheManager().isActive() ) {

            StatisticsHelper.reportCount(10259, 0);
            // The push service binds this app; its device id goes to the server (PushMsgHandler, DeviceIDHandler).
            JalleniaPushProxy.bindPushService(PushMsgHandler.class, service, false);
            // 日志上报
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs on its own thread so onEnter does not wait for the upload to finish.
                    UploadLogHelper.uploadFeedbackLog( service );
                }
            }).start();
            // Set after the first-time work, so later entries into this state skip the block while
            // the flag stays set.
            service.getCacheManager().setActive( true );
        }

        service.getObjectManager().getGroupBG().refreshVisibility();
        service.getObjectManager().getGroupBG().sendGroupListUpdate();
        service.getObjectManager().getFriendSpBG().sendVisibleSps();
        service.getObjectManager().getFriendBG().sendAllReminders();
        service.getChatMsgManager().flush();

        service.getObjectManager().getCloudBG().resetLostDownloads();
    }
}
