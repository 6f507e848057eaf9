/*
 * Shows the context menu for a file message in chat. It is driven by the message's local file key
 * and the matching WebFileListManager item. buildItems picks actions, each under a fixed key, from
 * the item's status, rights and sender and from the message's sending state. onItemSelected maps
 * those keys to download, upload, forward, recall, save and delete requests on the manager, or to
 * further dialogs. The constructor sets fileId, transferManager, transferItem and fileInfo before
 * buildItems, because buildItems reads all of them.
 */
package com.selnotec.main.widget.menu.optionmenu;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.CommonUtils;
import com.selnotec.main.objmgr.list.WebFileListManager;
import com.selnotec.main.serialization.selectMember.transponder.TransponderWebFileItem;
import com.selnotec.main.viewData.ChatMsgViewData;
import com.selnotec.main.widget.menu.OptionSelectedListener;
import com.selnotec.main.widget.menu.TwoOptionMenu;
import com.selnotec.main.widget.newDialog.ButtonOrientation;
import com.selnotec.main.widget.newDialog.CommonDialog;

public class TransferFileMenu extends BaseOptionMenu {
    /**
     * These are final fields with constant initializers, so Java treats them as constant variables
     * and allows them as case labels in onItemSelected. The keys only need to be distinct; 3, 5
     * and 10 are not used.
     */
    private final int downloadAction = 0;         //开始下载
    private final int stopDownloadAction = 1;     //停止下载
    private final int restartDownloadAction = 2;  //重新下载
    private final int openWithOtherAppAction = 4; //使用其他APP打开

    private final int stopSendingAction = 6;      //停止发送
    private final int continueSendAction = 7;     //继续发送
    private final int resendAction = 8;           //重新发送
    private final int cancelSendAction = 9;       //取消发送

    private final int transmitAction = 11;         //转发
    private final int drawbackAction = 12;         //撤回
    private final int saveToWangpanAction = 13;    //保存至网盘

    private final int resendFailedAction = 14;     //重发失败
    private final int cancelFailedSendAction = 15;  //取消失败的本地消息
    private final int deleteAction = 16;            //删除本地消息

    private int fileId;
    private ChatMsgViewData fileInfo;
    private WebFileListManager transferManager;
    private WebFileListManager.FileItem transferItem;

    private TransferFileMenu(BaseActivity activity, ChatMsgViewData fileInfo) {
        super(activity);
        fileId = fileInfo.getLocalFileKey();
        transferManager = activity.getMainApp().getWebFileListManager();
        transferItem = transferManager.getOrCreateItem(fileId);
        this.fileInfo = fileInfo;
        buildItems();
        dialog = new CommonDialog.Builder(activity).
                setCancelType(2).
                setListItems(items).
                setIndexListener(new CommonDialog.IndexListener() {
                    @Override
                    public void onIndexSelected(int index) {
                        onItemSelected(index);
                    }
                }).
                show();
    }

    public static TransferFileMenu create(BaseActivity activity, ChatMsgViewData fileInfo) {
        return new TransferFileMenu(activity, fileInfo);
    }

    @Override
    protected void buildItems() {
        //没有来源标识时不显示任何选项
        if (transferItem.getSpecialPath() == null || transferItem.getSpecialPath().length() == 0) {
            // With no special path, items stays empty and the dialog has no entries.
            return;
        }
        // status holds the item's rights, not its status; state holds the status.
        final int state = transferItem.getStatus(),
                status = transferItem.getRights();
        //文件发送失败的菜单
        if (CommonUtils.containsValue(state, new int[] {
                5,
                10
        }) || status == 3) {
            // In the failure branch the menu is at most a single delete entry. For example state
            // 10 with sending state 1 gives an empty menu.
            if (fileInfo.getSendingState() != 1) {
                items.putLast(deleteAction, activity.getStringRes(R.string.delete));
            }
            return;
        }

        // shareTime holds the sender id, which the recall check compares against the current user.
        final int shareTime = transferItem.getSenderId();
        // Without user view data this stays -1, so recall appears only if the sender id is also
        // -1.
        int currentUserId = -1;
        if (activity.getMainApp().getUserViewData() != null) {
            currentUserId = activity.getMainApp().getUserViewData().getIndex();
        }
        //待下载，下载失败，尚未开始下载
        if(state == 0 ||
                state == 4) {
            items.putLast(downloadAction, activity.getStringRes(R.string.download));
        }
        //下载中，显示停止下载和重启下载选项
        if(state == 2) {
            // State 2 gets two entries, stop download and then restart download, from the two
            // separate checks.
            items.putLast(stopDownloadAction, activity.getStringRes(R.string.stop_download));
        }
        if(state == 2) {
            items.putLast(restartDownloadAction, activity.getStringRes(R.string.restart_download));
        }
        //下载成功的可用第三方打开
        if(state == 1) {
            items.putLast(openWithOtherAppAction, activity.getStringRes(R.string.open_with_other_app));
        }

        //发送中的，显示停止发送
        if(state == 6) {
            items.putLast(stopSendingAction, activity.getStringRes(R.string.stop_sending));
        }
        //已暂停的，可继续发送
        if(state == 7) {
            items.putLast(continueSendAction, activity.getStringRes(R.string.continue_send));
        }
        //可重新发送的，显示重新发送选项
        if(state == 9) {
            items.putLast(resendAction, activity.getStringRes(R.string.resend));
        }
        //停止发送、继续发送或重新发送可取消发送
        if(state == 6 ||
                state == 7 ||
                state == 9) {
            items.putLast(cancelSendAction, activity.getStringRes(R.string.cancel_send));
        }

        //下载相关状态下均可转发
        if(state == 1 ||
                state == 2 ||
                state == 3 ||
                state == 0 ||
                state == 4 ||
                state == 8) {
            items.putLast(transmitAction, activity.getStringRes(R.string.transmit));
        }
        //分享者是自己且可转发的情况下显示撤回
        if((state == 1 ||
                state == 2 ||
                state == 3 ||
                state == 0 ||
                state == 4 ||
                state == 8) &&
                shareTime == currentUserId) {
            items.putLast(drawbackAction, activity.getStringRes(R.string.web_file_sharing_time_drawback));
        }
        //下载相关状态下显示保存至网盘
        if (state == 1 ||
                state == 2 ||
                state == 3 ||
                state == 0 ||
                state == 4 ||
                state == 8) {
            items.putLast(saveToWangpanAction, activity.getStringRes(R.string.save_to_wangpan));
        }
        //发送不成功时显示重发
        if (state == 13) {
            items.putLast(resendFailedAction, activity.getStringRes(R.string.resend));
        }
        //发送不成功等状态下显示取消发送
        if (state == 12 ||
                state == 13) {
            items.putLast(cancelFailedSendAction, activity.getStringRes(R.string.cancel_send));
        }
        // Every path that reaches here ends with delete, unless the message's sending state is 1.
        if (fileInfo.getSendingState() != 1) {
            items.putLast(deleteAction, activity.getStringRes(R.string.delete));
        }
    }

    @Override
    protected void onItemSelected(int item) {
        switch (item) {
            // Download and restart share one request; the manager decides what a restart means.
            case downloadAction:
            case restartDownloadAction:
                transferManager.requestDownload(activity, fileId);
                break;
            case stopDownloadAction:
                transferManager.requestPauseDownload(activity, fileId);
                break;
            case openWithOtherAppAction:
                transferManager.openWithThirdParty(activity, fileId);
                break;
            case stopSendingAction:
                transferManager.requestPauseUploadById(activity, fileId);
                break;
            // Continue and resend both resume the upload through the same call.
            case continueSendAction:
            case resendAction:
                transferManager.requestResumeUpload(activity, fileId);
                break;
            // Cancels an upload in state 6, 7 or 9. Failed local sends in state 12 or 13 use
            // requestPauseUpload instead.
            case cancelSendAction:
                transferManager.requestCancelUploadById(activity, fileId);
                break;
            case transmitAction: {
                // Forwarding opens the member picker with the file wrapped by its id, so only
                // fileId travels to the next screen.
                ActivitySwitcher.switchToSelectMember(activity, new TransponderWebFileItem(fileId));
                break;
            }
            case drawbackAction: {
                // Same recall confirmation as the download menu: only result 0 calls
                // requestSetShareTime with 3 and -1.
                TwoOptionMenu.create(activity, activity.getStringRes(R.string.whether_to_drawback_this_file),
                        activity.getStringRes(R.string.confirm),
                        activity.getStringRes(R.string.cancel),
                        new OptionSelectedListener() {
                            @Override
                            public void onOptionSelected(int result) {
                                if (result == 0) {
                                    transferManager.requestSetShareTime(activity, 
                                            fileId, 
                                            3, 
                                            -1);
                                }
                            }
                        });
                break;
            }
            case saveToWangpanAction: {
                transferManager.requestSaveToWebDisk(activity, fileId);
                break;
            }
            case resendFailedAction: {
                transferManager.requestCancelUpload(activity, fileId);

                break;
            }
            case cancelFailedSendAction: {
                transferManager.requestPauseUpload(activity, fileId);
                break;
            }
            case deleteAction: {
                // This guard stops the dialog from being built without a message, since every
                // button reads fileInfo.
                if (fileInfo == null) {
                    return;
                }
                // Buttons start horizontal; the extra button below switches them to vertical so
                // three choices fit.
                CommonDialog.Builder builder = new CommonDialog.Builder(activity).
                        setCancelType(2).
                        setTitleRes(R.string.confirm_delete_selected_msg).
                        setMessageRes(R.string.delete_hint).
                        setButtonOrientation(ButtonOrientation.HORIZONTAL).
                        setConfirmButtonRes(R.string.delete, new CommonDialog.ButtonClickListener() {
                            @Override
                            public boolean onClick(CommonDialog dialog) {
                                if (fileInfo != null) {
                                    // false asks showDeleteMenu to handle the message only; the
                                    // neutral button below passes true.
                                    fileInfo.showDeleteMenu(activity, false);
                                }
                                return true;
                            }
                        });
                // The neutral button, labelled delete_msg_and_loaded_file, is added only when
                // checkLocalFile reports a local copy.
                if (fileInfo.checkLocalFile(activity, false)) {
                    builder.setNeutralButtonRes(R.string.delete_msg_and_loaded_file, new CommonDialog.ButtonClickListener() {
                                @Override
                                public boolean onClick(CommonDialog dialog) {
                                    if (fileInfo != null) {
                                        fileInfo.showDeleteMenu(activity, true);
                                    }
                                    return true;
                                }
                            }).
                            setButtonOrientation(ButtonOrientation.VERTICAL);
                }
                // Cancel does nothing beyond returning true from its click handler.
                builder.setCancelButtonRes(R.string.cancel, new CommonDialog.ButtonClickListener() {
                            @Override
                            public boolean onClick(CommonDialog dialog) {
                                return true;
                            }
                        });
                builder.show();
                break;
            }
            default:
                break;
        }
    }
}
