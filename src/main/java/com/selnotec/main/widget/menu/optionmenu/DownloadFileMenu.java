/*
 * Builds and shows an action list for one web file identified by fileId. The constructor fetches
 * that file's FileItem from the app's WebFileListManager and then calls buildItems, which fills
 * the inherited items from the item's status, sender and source type. Only after that is the
 * dialog built, because setListItems reads items at that moment. The dialog's index callback
 * forwards to onItemSelected, which hands the chosen action to the manager, the file picker screen
 * or a confirmation menu.
 */
package com.selnotec.main.widget.menu.optionmenu;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objmgr.list.WebFileListManager;
import com.selnotec.main.widget.menu.OptionSelectedListener;
import com.selnotec.main.widget.menu.TwoOptionMenu;
import com.selnotec.main.widget.newDialog.CommonDialog;

public class DownloadFileMenu extends BaseOptionMenu {
    private int fileId = -1;
    private WebFileListManager transferManager;
    private WebFileListManager.FileItem transferItem;

    private DownloadFileMenu(BaseActivity activity, int fileId) {
        super(activity);
        this.fileId = fileId;
        transferManager = activity.getMainApp().getWebFileListManager();
        // transferItem must be assigned before buildItems runs, because buildItems reads its
        // status, special path and sender.
        transferItem = transferManager.getOrCreateItem(fileId);
        buildItems();
        // show() is called at the end of the chain, so creating the menu is enough to display it.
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

    /**
     * The constructor is private, so this factory is the only way in, and what it returns is
     * already on screen.
     */
    public static DownloadFileMenu create(BaseActivity activity, int fileId) {
        return new DownloadFileMenu(activity, fileId);
    }

    @Override
    protected void onItemSelected(int item) {
        // The case numbers match the keys that buildItems passes to putLast: 0 save to web disk, 1
        // view downloaded files, 2 set sharing time, 3 recall.
        switch (item) {
            case 0: {
                transferManager.requestSaveToWebDisk(activity, fileId);
                break;
            }
            case 1: {
                // The U_DOWNLOAD directory from the path config is passed as the starting root
                // with its display label, and passed again as the last argument, so the file
                // picker opens on that folder.
                String root = activity.getMainApp().getPathConfig().getDirPath("U_DOWNLOAD"),
                        rootDesc = activity.getStringRes(R.string.downloaded_file);
                ActivitySwitcher.switchToFileSelect(activity,
                        1,
                        2,
                        root,
                        rootDesc,
                        root);
                break;
            }
            case 2: {
                transferManager.showSaveMenu(activity, fileId, -1);
                break;
            }
            case 3: {
                // Recall asks for confirmation first; only result 0 triggers requestSetShareTime
                // with 3 and -1.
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
            default:
                break;
        }
    }

    @Override
    protected void buildItems() {
        // srcType comes from parsing the item's special path with ChatTarget.parseType.
        final int state = transferItem.getStatus(),
                srcType = ChatTarget.parseType(transferItem.getSpecialPath());
        // currentUserId stays -1 when there is no user view data, so the sender checks below then
        // compare the sender against -1.
        int currentUserId = -1;
        if (activity.getMainApp().getUserViewData() != null) {
            currentUserId = activity.getMainApp().getUserViewData().getIndex();
        }
        activity.getMainApp().getUserViewData();
        // Only states 0, 1, 2, 3, 4 and 8 unlock any entry; for example state 5 fails this test
        // and is not 1, so items stays empty.
        final boolean isSavable = state == 1 ||
                state == 2 ||
                state == 3 ||
                state == 0 ||
                state == 4 ||
                state == 8;
        if (isSavable) {
            items.putLast(0, activity.getStringRes(R.string.save_to_wangpan));
        }
        // Viewing downloaded files is offered only for state 1, whatever the sender.
        if (state == 1) {
            items.putLast(1, activity.getStringRes(R.string.check_downloaded_file));
        }
        //分享者是自己且来源类型为3或1时可设置分享时间
        final boolean isChat = isSavable && transferItem.getSenderId() == currentUserId &&
                (srcType == 3 || srcType == 1);
        // Example: state 1, sender equal to the current user and srcType 3 gives all four entries,
        // in key order 0, 1, 2, 3.
        if (isChat) {
            items.putLast(2, activity.getStringRes(R.string.set_sharing_time));
        }
        // Recall uses the same sender test but no source-type test, so the sender's own file with
        // srcType 2 offers recall without set sharing time.
        if (isSavable && transferItem.getSenderId() == currentUserId) {
            items.putLast(3, activity.getStringRes(R.string.recall));
        }
    }
}
