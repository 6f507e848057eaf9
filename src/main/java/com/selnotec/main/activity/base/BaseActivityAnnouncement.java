/*
 * Shows an announcement dialog when a command-48 message with sub-command 1 reaches the activity
 * that is in front. onCreate registers the handler through shouldSkipPause. The handler unpacks a
 * SyncRequest from the message bundle and passes the announcement data to showAnnouncement.
 * showAnnouncement checks the version against the app prefs and shows a CommonDialog built around
 * an AnnouncementOfNsView. The dialog and the view stay in two fields until the view's know
 * listener records the version and dismissAnnouncement releases both; onDestroy also releases
 * them.
 */
package com.selnotec.main.activity.base;

import android.os.Bundle;
import android.os.Message;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.environment.VersionControlPrefs;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.processPM.SyncRequest;
import com.selnotec.main.view.AnnouncementOfNsView;
import com.selnotec.main.viewData.AnnouncementDataOfNs;
import com.selnotec.main.widget.newDialog.CommonDialog;

public abstract class BaseActivityAnnouncement extends BaseActivity {

    private CommonDialog announcementDialog;
    private AnnouncementOfNsView announcementView;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the command-48 announcement handler once for each creation of the activity.
        this.shouldSkipPause();
    }


    private void showAnnouncement(final AnnouncementDataOfNs data) {

        if (data == null) {
            AppLogger.logError("debugTest",
                    "BaseActivityAnnouncement,showAnnouncement, data is null");
            return;
        }

        // Versions that the app prefs do not report as new are dropped; onKnow stores the
        // acknowledged version in the same prefs.
        if (!VersionControlPrefs.forApp(this.getMainApp()).isNewAnnouncement(
                data.getVersionCode())) {
            AppLogger.logInfo("debugTest",
                    "BaseActivityAnnouncement,showAnnouncement, version is low");
            return;
        }

        // A second announcement that arrives while the dialog is up is dropped, so at most one
        // dialog is open and the fields are never overwritten while it shows.
        if (this.announcementDialog != null && this.announcementDialog.isShowing()) {
            return;
        }

        AppLogger.logInfo(
                "debugTest",
                "BaseActivityAnnouncement,showAnnouncement, " + this.getClass().getName()
                        + " , " + data.getVersionCode());
        this.announcementView = AnnouncementOfNsView.show(this, data);

        this.announcementDialog =
                new CommonDialog.Builder(this).setCustomViewBottom(this.announcementView)
                .setCancelType(0).show();

        // The listener captures data, so the version it stores is the one this dialog showed.
        this.announcementView.setKnowListener(new AnnouncementOfNsView.OnIKnowListener() {
            @Override
            public void onKnow() {
                VersionControlPrefs.forApp(getMainApp()).setAnnouncementVersion(
                        data.getVersionCode());
                BaseActivityAnnouncement.this.dismissAnnouncement();
            }
        });
    }

    /**
     * Dismiss errors are swallowed so the view is still released; both fields are nulled and
     * null-checked, so a second call does nothing.
     */
    private void dismissAnnouncement() {

        if (this.announcementDialog != null) {
            try {
                this.announcementDialog.dismiss();
            } catch (final Exception e) {
            }
            this.announcementDialog = null;
        }

        if (this.announcementView != null) {
            this.announcementView.setKnowListener(null);
            this.announcementView.onReleaseView();
            this.announcementView = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the dialog and the view when the activity ends before the user acknowledges the
        // announcement.
        this.dismissAnnouncement();
    }

    // 注册公告显示消息处理
    protected void shouldSkipPause() {

        this.registerHandler(48, new CmdRouter
                .CmdListener() {
            @Override
            public void onMessage(final Message msg) {

                // Only the current activity shows the announcement; the same broadcast is ignored
                // by activities in the background.
                if (!BaseActivityAnnouncement.this.isCurrentActivity()) {
                    return;
                }

                final SyncRequest process = SyncRequest.fromBundle(msg.getData());
                final int cmd = process.getSubCMD();

                // Other sub-commands are ignored; the data is stored under the class's simple
                // name, and a null result is logged and dropped by showAnnouncement.
                if (cmd == 1) {
                    // 显示公告
                    final AnnouncementDataOfNs data = (AnnouncementDataOfNs) process
                            .getSerializable(AnnouncementDataOfNs.class.getSimpleName());
                    BaseActivityAnnouncement.this.showAnnouncement(data);
                }
            }
        });
    }
}
