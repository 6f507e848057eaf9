/*
 * Base for netdisk screens that start file transfers and ask for confirmation depending on the
 * network. confirmAndTransferOne and confirmAndTransferFiles both stop with an error message
 * unless the network monitor reports state 3. They start the transfer at once when NetWorkStateMgr
 * does not recognise the detected network code, and otherwise show a red warning dialog whose
 * confirm button starts it. A message with command 39, sub-command 26, shows a similar dialog for
 * the listed items and, on confirm, splits them into downloads and resumed uploads.
 */
package com.selnotec.main.view.netdisk;

import android.os.Message;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.net.NetWorkStateMgr;
import com.selnotec.main.objects.other.TaskInfo;
import com.selnotec.main.processPM.MemberListPM;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.widget.newDialog.CommonDialog;

public class NetdiskBaseView extends BaseView
{

    /**
     * Returns null for a null or empty list, and otherwise an array in the list's index order; the
     * sub-command 26 handler passes that null on for a group that has no items.
     */
    String[] toStringArray(UniqueList<String> fileIdList) {
        if (fileIdList == null || fileIdList.size() == 0)
            return null;

        final String[] permissionArray = new String[fileIdList.size()];

        fileIdList.forEachIndexed(new UniqueList.IndexedConsumer<String>() {
            @Override
            public void accept(int index, String element) {
                permissionArray[index] = element;
            }
        });

        return permissionArray;
    }

    /**
     * Empty here; confirmAndTransferOne calls it after each download it starts, and subclasses in
     * this package can override it.
     */
    void onFilesDispatched(String[] fileIdList) {

    }

    /**
     * 下载文件，移动网络下需先确认。
     * */
    void confirmAndTransferOne(final String[] fileIdList) {
        final BaseActivity activity = getBaseActivity();

        // Returns without any message when the view has no activity or the array is null or empty.
        if (activity == null || fileIdList == null || fileIdList.length == 0)
            return;

        if (activity.getMainApp().getNetworkMonitor().getState() != 3) {
            activity.showMessage(activity.getStringRes(R.string.net_error_please_check));
            return;
        }

        int type = NetWorkStateMgr.detectNetworkType(activity.getMainApp());

        // For an unrecognised network code, the download starts without asking; only a recognised
        // code leads to the confirmation dialog.
        if (!NetWorkStateMgr.isKnownNetworkCode(type)) {
            activity.getMainApp().getNetdiskManager().download(activity, fileIdList);
            onFilesDispatched(fileIdList);
            return;
        }

        // Confirm starts the download and then calls onFilesDispatched, while cancel starts
        // nothing; both listeners return true.
        new CommonDialog.Builder(activity).setCancelType(2).
                setMessageResWithColor(R.string.current_environment_is_mobile_continue_or_not, R.color.red).
                setConfirmButton(new CommonDialog.ButtonClickListener() {
                    @Override
                    public boolean onClick(CommonDialog dialog) {
                        activity.getMainApp().getNetdiskManager().download(activity, fileIdList);
                        onFilesDispatched(fileIdList);
                        return true;
                    }
                }).setCancelButton(new CommonDialog.ButtonClickListener() {
            @Override
            public boolean onClick(CommonDialog dialog) {
                return true;
            }
        }).show();
    }

    public void confirmAndTransferFiles(final String[] fileIdList, final String[] continueFileList) {
        final BaseActivity activity = getBaseActivity();

        if (activity == null)
            return;

        // Goes on when at least one of the two arrays has items, so the other array may still be
        // null or empty when it reaches download or continueUpload.
        if (fileIdList == null || fileIdList.length == 0) {
            if (continueFileList == null || continueFileList.length == 0) {
                return;
            }
        }

        if (activity.getMainApp().getNetworkMonitor().getState() != 3) {
            activity.showMessage(activity.getStringRes(R.string.net_error_please_check));
            return;
        }

        int type = NetWorkStateMgr.detectNetworkType(activity.getMainApp());

        // Follows the same network rule as confirmAndTransferOne, but onFilesDispatched is not
        // called on either path.
        if (!NetWorkStateMgr.isKnownNetworkCode(type)) {
            activity.getMainApp().getNetdiskManager().download(activity, fileIdList);
            activity.getMainApp().getNetdiskManager().continueUpload(activity, continueFileList);
            return;
        }

        new CommonDialog.Builder(activity).setCancelType(2).
                setMessageResWithColor(R.string.current_environment_is_mobile_continue_or_not, R.color.red).
                setConfirmButton(new CommonDialog.ButtonClickListener() {
                    @Override
                    public boolean onClick(CommonDialog dialog) {
                        activity.getMainApp().getNetdiskManager().download(activity, fileIdList);
                        activity.getMainApp().getNetdiskManager().continueUpload(activity, continueFileList);
                        return true;
                    }
                }).setCancelButton(new CommonDialog.ButtonClickListener() {
            @Override
            public boolean onClick(CommonDialog dialog) {
                return true;
            }
        }).show();
    }

    @Override
    protected void registerCallbacks() {
        registerHandler(39, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                MemberListPM msgObj = MemberListPM.fromBundle(msg.getData());

                switch (msgObj.getSubCMD()) {
                    case 26: {
                        final BaseActivity activity = getBaseActivity();

                        if (activity == null) {
                            break;
                        }

                        // Only the activity at the top of the activity stack shows the dialog, so
                        // a screen in the background ignores the message.
                        if (!activity.getMainApp().getActivityStackManager().isTopActivity(activity))
                            break;

                        final String[] items = msgObj.getItems();

                        if (items == null || items.length == 0)
                            break;

                        new CommonDialog.Builder(activity).setCancelType(2).
                            setMessageResWithColor(R.string.current_net_change_from_wifi_to_mobile_continue_or_not, R.color.red).
                            setConfirmButton(new CommonDialog.ButtonClickListener() {
                                @Override
                                public boolean onClick(CommonDialog dialog) {
                                    UniqueList<String> downfiles = new UniqueList<>();
                                    UniqueList<String> upfiles = new UniqueList<>();

                                    for(String s : items) {
                                        // Each item is decoded with TaskInfo.decodeSize; items for
                                        // which isErrorSize is true go to continueUpload, and all
                                        // other items go to download.
                                        long fileState = TaskInfo.decodeSize(s);

                                        if (TaskInfo.isErrorSize(fileState))
                                            upfiles.add(s);
                                        else
                                            downfiles.add(s);
                                    }

                                    activity.getMainApp().getNetdiskManager().download(activity, toStringArray(downfiles));
                                    activity.getMainApp().getNetdiskManager().continueUpload(activity, toStringArray(upfiles));
                                    return true;
                                }
                            }).setCancelButton(new CommonDialog.ButtonClickListener() {
                            @Override
                            public boolean onClick(CommonDialog dialog) {
                                return true;
                            }
                        }).show();

                        break;
                    }

                    default:
                        break;
                }
            }
        });
    }
}
