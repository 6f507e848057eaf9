/*
 * Builds the netdisk file detail screen: a content area holding an image child or a web/default
 * child, and a footer of action buttons whose visibility follows the file's state. onCreateView
 * wires the buttons and calls loadDetail. showDetailView creates the content child at most once,
 * and only after the file item is found with a name, so setFileId and list responses retry it. The
 * command 39 handler does three things: on sub-command 0 it refreshes the item and the buttons, on
 * 7 or 18 it closes the delete wait dialog, and on 3 it shows download errors while the activity
 * is on top.
 */
package com.selnotec.main.view.netdisk;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.netdisk.NetdiskDetailActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.FileUtils;
import com.selnotec.main.objects.other.TaskInfo;
import com.selnotec.main.objmgr.list.NetdiskFileListManager;
import com.selnotec.main.processPM.MemberListPM;
import com.selnotec.main.serialization.selectMember.transponder.TransponderNetDiskFileItem;
import com.selnotec.main.viewData.FileItem;
import com.selnotec.main.widget.dialog.WaitDialogManager;
import com.selnotec.main.widget.newDialog.CommonDialog;

/**
 * 功能：网盘详情页
 */
public class NetdiskDetailView extends NetdiskBaseView {
    private NetdiskDetailActivity detailActivity = null;
    private NetdiskFileListManager dataManager = null;

    /**
     * Empty until setFileId; "-1" and special codes never get a content child.
     */
    private String detailId = "";
    private DeleteProgress deleteProgress = null;

    /**
     * Assigned only in showDetailView, which returns early once it is set, so the first child
     * built is kept.
     */
    private NetdiskDetailViewBase detailView = null;

    private ViewGroup contentContainer = null;
    private View footer = null;

    private ButtonGroup downloadButtons = null; // 下载
    private ButtonGroup continueButtons = null; // 继续下载
    private View stopButton = null; // 停止下载
    private ButtonGroup openButtons = null; // 打开
    private ButtonGroup deleteButtons = null; // 删除
    private ButtonGroup transpondButtons = null; // 转发

    public NetdiskDetailView() {
        setLayoutRes(R.layout.netdisk_detail_page);
    }

    public static NetdiskDetailView create(BaseActivity activity) {
        NetdiskDetailView view = new NetdiskDetailView();

        view.attachActivity(activity);

        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);

        this.detailActivity = (NetdiskDetailActivity) activity;

        dataManager = detailActivity.getMainApp().getNetdiskManager();

        // 等待状态窗口
        deleteProgress = new DeleteProgress();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        contentContainer = rootView.findViewById(R.id.rl_content);

        // 获取底部菜单对象
        footer = rootView.findViewById(R.id.rl_foot);

        // Each group pairs an outer view, whose visibility is toggled, with an inner view that
        // takes clicks.
        downloadButtons = new ButtonGroup(rootView, R.id.rl_download, R.id.rl_inner_download);
        continueButtons = new ButtonGroup(rootView, R.id.rl_continue_download, R.id.rl_inner_continue_download);
        stopButton = rootView.findViewById(R.id.btn_stop_task);
        openButtons = new ButtonGroup(rootView, R.id.rl_open, R.id.rl_inner_open);
        deleteButtons = new ButtonGroup(rootView, R.id.rl_delete, R.id.rl_inner_delete);
        transpondButtons = new ButtonGroup(rootView, R.id.rl_transpond, R.id.rl_inner_transpond);

        bindClickListeners();
        loadDetail();

        return rootView;
    }

    // 事件绑定
    private void bindClickListeners() {
        View.OnClickListener download = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A path from the content child, a local or cached image file, is downloaded
                // straight to that path; otherwise the id goes to confirmAndTransferOne.
                String path = detailView == null ? null : detailView.getImagePath();

                if (!TextUtils.isEmpty(path)) {
                    dataManager.downloadToPaths(
                            detailActivity,
                            new String[]{detailId},
                            new String[]{path}
                    );
                } else {
                    confirmAndTransferOne(new String[]{detailId});
                }
            }
        };

        // Download and continue share one listener.
        downloadButtons.setClickListener(download);
        continueButtons.setClickListener(download);

        // 停止下载
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataManager.stopDownload(
                        detailActivity,
                        new String[]{detailId}
                );
            }
        });

        // 文件打开
        openButtons.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens whatever path is stored as the item's summary.
                FileItem item = dataManager.onMemberDelete(detailId);
                String path = item.getSummary();

                FileUtils.openFile(detailActivity, path);
            }
        });

        // 文件删除
        deleteButtons.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CommonDialog.Builder(detailActivity)
                        .setCancelType(2)
                        .setMessageResWithColor(R.string.be_sure_to_delete_one_netdisk_file, R.color.red)
                        .setConfirmButtonRes(R.string.confirm, new CommonDialog.ButtonClickListener() {
                            @Override
                            public boolean onClick(CommonDialog dialog) {
                                AppLogger.logInfo("netDiskInfo", "NetdiskView_deleteMenuClick, btnID=PositiveBtn");

                                // Only network monitor state 3 goes ahead; any other state shows a
                                // network error and deletes nothing.
                                if (detailActivity.getMainApp().getNetworkMonitor().getState() != 3) {
                                    detailActivity.showMessage(detailActivity.getStringRes(R.string.net_error_please_check));
                                } else {
                                    // 显示删除中
                                    deleteProgress.startDeleteWait(0);
                                    dataManager.deleteFiles(detailActivity, new String[]{detailId});
                                }

                                return true;
                            }
                        })
                        .setCancelButtonRes(R.string.cancel, new CommonDialog.ButtonClickListener() {
                            @Override
                            public boolean onClick(CommonDialog dialog) {
                                AppLogger.logInfo("netDiskInfo", "NetdiskView_deleteMenuClick, btnID=NegativeBtn");
                                return true;
                            }
                        })
                        .show();
            }
        });

        // 转发
        transpondButtons.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwarding does nothing while there is no file.
                if (!"-1".equals(detailId)) {
                    String[] path = new String[]{detailId};
                    TransponderNetDiskFileItem pm = new TransponderNetDiskFileItem(path);
                    ActivitySwitcher.switchToSelectMember(detailActivity, pm);
                }
            }
        });
    }

    // 加载详情
    private void loadDetail() {
        showDetailView();

        updateButtons();
    }

    /**
     * Called before onCreateView, this only stores the id, and loadDetail builds the child later;
     * called after, it may build the child at once.
     */
    public void setFileId(String fileId) {
        this.detailId = fileId;

        showDetailView();
    }

    private void showDetailView() {
        // Guards ensure at most one child is built, and only once the activity and container
        // exist.
        if (detailView != null || detailActivity == null || contentContainer == null) {
            return;
        }

        // "-1" and special task codes are not real files and get no content child.
        if ("-1".equals(detailId) || TaskInfo.isSpecialCode(detailId)) {
            return;
        }

        MainApp mainApp = detailActivity.getMainApp();
        NetdiskFileListManager dataManager = mainApp.getNetdiskManager();

        // Stops quietly when the item is not known yet or has no file name; a later sub-command 0
        // response calls this again.
        FileItem fileItem = dataManager.findNode(detailId);

        if (fileItem == null) {
            return;
        }

        if (TextUtils.isEmpty(fileItem.getFileName())) {
            return;
        }

        // An image file whose isUncheckedInMode is true gets the image child. Any other file,
        // including an image whose isUncheckedInMode is false, gets the web/default child.
        if (!fileItem.isUncheckedInMode() || !fileItem.isImageFile()) {
            detailView = NetdiskDetailDefaultWebView.create(detailActivity);
        } else {
            detailView = NetdiskDetailImageView.create(detailActivity);
        }

        contentContainer.addView(detailView.getView());

        // The id must be set before onResumeView, because both children read it when resuming.
        detailView.setDetailId(detailId);
        detailView.onResumeView();
    }

    @Override
    public void onResumeView() {
        super.onResumeView();

        // Only a reusable resume requests the list for this id again.
        if (isReusable()) {
            // 刷新一下
            dataManager.requestChildList(detailActivity, detailId, true);
        }

        if (detailView != null) {
            detailView.onResumeView();
        }

        updateButtons();
    }

    private void updateButtons() {
        // With no id or no activity, the buttons stay as inflated.
        if ("-1".equals(detailId) || detailActivity == null) {
            return;
        }

        // onMemberDelete must return an item for this id, since its fields are read below.
        FileItem fileItem = dataManager.onMemberDelete(detailId);
        int state = fileItem.getState();
        boolean starred = fileItem.isStarred();
        boolean isShare = fileItem.isShared();
        boolean isCheck = dataManager.isModeEnabled();
        boolean uncheckInMode = fileItem.isUncheckedInMode();

        detailActivity.setTitleText(fileItem.getFileName());

        // 显示停止下载按钮
        boolean stopVisible = !starred && (state == 1);
        stopButton.setVisibility(stopVisible ? View.VISIBLE : View.GONE);

        // 显示下载按钮
        boolean downloadVisible = !starred && (state == 0 || fileItem.isCheckedInMode());
        downloadButtons.setVisibility(downloadVisible ? View.VISIBLE : View.GONE);

        // 显示继续下载按钮
        boolean continueVisible = !starred && (state == 4 || state == 10);
        continueButtons.setVisibility(continueVisible ? View.VISIBLE : View.GONE);

        // 显示打开按钮
        openButtons.setVisibility(uncheckInMode ? View.VISIBLE : View.GONE);

        // Example: a file that is not starred or shared, is in state 0 and has a last-modified
        // value that is not an error size shows download, delete and forward. The footer shows
        // because download is visible.
        boolean operable = (!starred && !TaskInfo.isErrorSize(fileItem.getLastModified()));

        // 显示删除按钮
        boolean deleteVisible = (!isShare || isCheck) && operable;
        deleteButtons.setVisibility(deleteVisible ? View.VISIBLE : View.GONE);

        // 显示转发按钮
        boolean transpondVisible = (!isShare && operable);
        transpondButtons.setVisibility(transpondVisible ? View.VISIBLE : View.GONE);

        // 控制底部是否显示，显示停止下载按钮时隐藏
        footer.setVisibility((!stopVisible && (downloadVisible ||
                uncheckInMode ||
                deleteVisible ||
                continueVisible)) ? View.VISIBLE : View.GONE);

        // Lets the child pick up the new file state, such as the image view's progress overlay.
        if (detailView != null) {
            detailView.refreshContent();
        }
    }

    // 注册处理
    @Override
    protected void registerCallbacks() {
        super.registerCallbacks();

        registerHandler(39, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {

                MemberListPM pm = MemberListPM.fromBundle(msg.getData());
                int subCmd = pm.getSubCMD();

                switch (subCmd) {
                    case 0:

                        // Fills the matching item from row i of the response, then retries the
                        // content child and the buttons; the loop stops at the first match.
                        for (int i = 0; i < pm.getCount(); i++) {
                            String callId = pm.getItemAt(i);

                            if (callId.equals(detailId)) {
                                FileItem fileItem = dataManager.onMemberDelete(callId);
                                fileItem.fillFromResponse(i, pm);
                                showDetailView();
                                updateButtons();
                                break;
                            }
                        }
                        return;

                    case 7:
                    case 18:

                        // Sub-commands 7 and 18 are handled alike: each row matching this id
                        // closes the wait dialog and reloads the detail.
                        for (int i = 0; i < pm.getCount(); i++) {
                            String callId = pm.getItemAt(i);

                            if (!callId.equals(detailId)) {
                                continue;
                            }

                            // 完成删除
                            if (deleteProgress != null) {
                                deleteProgress.dismissDialog();
                            }

                            loadDetail(); // 刷新详情页
                        }
                        return;

                    case 3:

                        String keyID = pm.getItemAt(0);
                        int errorCode = pm.getPageSize();
                        boolean activityInTop = detailActivity.getMainApp().getActivityStackManager().isTopActivity(detailActivity);

                        AppLogger.logInfo("netDiskInfo", "NetdiskView, onBackMgrHandle_download, keyID=" + keyID + "" + errorCode);

                        // Messages show only while this activity is on top, and only for codes 2
                        // and 3; any other code shows nothing.
                        if (!activityInTop) {
                            return;
                        }

                        if (errorCode == 2) {
                            detailActivity.showMessage(detailActivity.getStringRes(R.string.not_enough_space_for_continue_download));
                        } else if (errorCode == 3) {
                            detailActivity.showMessage(detailActivity.getStringRes(R.string.current_file_has_been_deleted));
                        }

                        break;
                }
            }
        });
    }

    /**
     * Ties a clickable inner view to the outer view whose visibility is switched.
     */
    private static class ButtonGroup {
        private View buttonView = null;
        private View innerView = null;

        ButtonGroup(View root, int buttonId, int innerId) {
            buttonView = root.findViewById(buttonId);
            innerView = root.findViewById(innerId);
        }

        void setClickListener(View.OnClickListener listener) {
            innerView.setOnClickListener(listener);
        }

        void setVisibility(int visibility) {
            buttonView.setVisibility(visibility);
        }
    }

    private class DeleteProgress {
        private int state = -1; // 0 删除等待
        private WaitDialogManager dialog = null;

        DeleteProgress() {
        }

        void reset() {
            state = -1;
        }

        void dismissDialog() {
            reset();

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        void startDeleteWait(int state) {
            // Closes any dialog already showing before a new one opens, so repeated deletes do not
            // stack dialogs.
            dismissDialog();

            this.state = state;

            // The dialog manager is created once and reused for later deletes.
            if (dialog == null) {
                dialog = new WaitDialogManager(detailActivity);
            }

            switch (state) {
                case 0:
                    showWaitDialog();
                    break;
            }
        }

        private void showWaitDialog() {
            // Waits up to 5 * 1000 = 5000 ms. Both guards reset the state and return true; the
            // timeout guard also shows a timeout message.
            dialog.showTimingCancelable(
                    detailActivity.getStringRes(R.string.is_deleting_files),
                    5 * 1000,
                    new WaitDialogManager.CancelGuard() {
                        @Override
                        public boolean canCancel() {
                            reset();
                            return true;
                        }
                    },
                    new WaitDialogManager.TimeoutGuard() {
                        @Override
                        public boolean canStop() {
                            reset();
                            detailActivity.showMessage(detailActivity.getStringRes(R.string.delete_file_timeout));
                            return true;
                        }
                    }
            );
        }
    }

}
