/*
 * Runs the forced-update flow on the login screen as a small state machine: 0 is idle, 1 means the
 * update prompt is shown, 2 the download wait dialog and 3 the failure dialog. Each show method
 * acts only from state 0. Confirming either the prompt or the failure dialog queues
 * FileUploadMessage.ofSubCmd(5) and moves on to the wait dialog. Callers report the download
 * through updateDownloadProgress, dismissDownloadingDialog and showUpdateFailedDialog. They can
 * also park a failure with setPending for resumePendingDialog to show later.
 */
package com.selnotec.main.widget;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.LoginActivity;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.processPM.FileUploadMessage;
import com.selnotec.main.processPM.LoginRequest;
import com.selnotec.main.widget.newDialog.CommonDialog;

public class ForceUpdateDialog {
    private LoginActivity activity = null;

    /**
     * Starts at 0. Only the button handlers and dismissDownloadingDialog return it to 0.
     */
    private int state = 0;

    public ForceUpdateDialog(LoginActivity act) {
        activity = act;
        state = 0;
    }

    public void showForceUpdate() {
        if (state == 0) {
            new CommonDialog.Builder(activity)
                    .setCancelType(0)
                    .setTitleRes(R.string.update)
                    .setMessageRes(R.string.version_low_need_force_update)
                    .setConfirmButtonRes(R.string.update, new CommonDialog.ButtonClickListener() {
                        @Override
                        public boolean onClick(CommonDialog dlg) {
                            // Resetting to 0 first is required, because showDownloadingDialog does
                            // nothing unless idle; state 1 would otherwise block the wait dialog.
                            state = 0;
                            // 请求下载更新
                            activity.addTask(FileUploadMessage.ofSubCmd(5));
                            // 显示等待弹出对话框
                            showDownloadingDialog();
                            return true;
                        }
                    })
                    .setCancelButtonRes(R.string.exit, new CommonDialog.ButtonClickListener() {
                        @Override
                        public boolean onClick(CommonDialog dlg) {
                            // This exit queues LoginRequest.create(8), logs out and clears
                            // everything, then ends the process, so the return statement is never
                            // reached.
                            activity.addTask(LoginRequest.create(8));
                            activity.getMainApp().logoutAndClearAll();
                            System.exit(0);
                            return true;
                        }
                    })
                    .show();
            state = 1;
        }
    }

    private CommonDialog downloadingDialog = null;

    private void showDownloadingDialog() {
        if (state == 0) {
            downloadingDialog = new CommonDialog.Builder(activity).setCancelType(0).setTitleRes(R.string.downloading_update_and_wait).setCancelable().show();
            // State 2 is what lets updateDownloadProgress and dismissDownloadingDialog act on this
            // dialog.
            state = 2;
        }
    }

    public void dismissDownloadingDialog() {
        if (state == 2) {
            downloadingDialog.dismiss();
            state = 0;
        }
    }

    public void showUpdateFailedDialog() {
        AppLogger.logDebug("更新 - 显示失败窗口 ： " + state);
        if (state == 0) {
            // State is set to 3 before the dialog is built, so a second call while it is open is
            // ignored.
            state = 3;
            new CommonDialog.Builder(activity)
                    .setCancelType(0)
                    .setTitleRes(R.string.update)
                    .setMessageRes(R.string.fail_to_force_update_please_check)
                    .setConfirmButton(new CommonDialog.ButtonClickListener() {
                        @Override
                        public boolean onClick(CommonDialog dlg) {
                            state = 0;
                            // 请求下载更新
                            activity.addTask(FileUploadMessage.ofSubCmd(5));
                            // 显示等待弹出对话框
                            showDownloadingDialog();
                            return true;
                        }
                    })
                    .setCancelButtonRes(R.string.exit, new CommonDialog.ButtonClickListener() {
                        @Override
                        public boolean onClick(CommonDialog dlg) {
                            // Unlike the prompt's exit, this one returns to idle and keeps the
                            // process running after queuing LoginRequest.create(8).
                            state = 0;
                            activity.addTask(LoginRequest.create(8));
                            return true;
                        }
                    })
                    .show();
        }
    }

    public void updateDownloadProgress(int progress) {
        // Progress that arrives before the wait dialog is shown, or after it is dismissed, is
        // dropped.
        if (state == 2) {
            downloadingDialog.setProgress(progress);
        }
    }

    public boolean isIdle() {
        return (state == 0);
    }

    /**
     * Flag owned by callers through setPending; resumePendingDialog consumes it.
     */
    private boolean pending = false;

    public void setPending(boolean flag) {
        pending = flag;
    }

    public boolean isPending() {
        return pending;
    }

    public void resumePendingDialog() {
        // The flag is cleared even when the state is not idle, so a pending failure is dropped
        // rather than kept while another dialog is up.
        if (pending) {
            if (state == 0) {
                showUpdateFailedDialog();
            }
            pending = false;
        }
    }
}
