/*
 * Shows the action list for one web file as a CommonDialog. The actions offered depend on the
 * file's type, its sender, and the chat target type parsed from its special path. The constructor
 * looks the file up in the WebFileListManager before building items. Each chosen action id is
 * forwarded either to the manager or to member selection. A file with an empty special path gets
 * no entries.
 */
package com.selnotec.main.widget.menu;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objmgr.list.WebFileListManager;
import com.selnotec.main.serialization.selectMember.transponder.TransponderWebFileItem;
import com.selnotec.main.widget.menu.optionmenu.BaseOptionMenu;
import com.selnotec.main.widget.newDialog.CommonDialog;

public class WebFileMenu extends BaseOptionMenu {
    private int fileId = -1;
    private WebFileListManager fileManager = null;
    private WebFileListManager.FileItem fileInfo = null;

    private WebFileMenu(BaseActivity parent, int fileId) {
        super(parent);
        this.fileId = fileId;
        fileManager = activity.getMainApp().getWebFileListManager();
        // fileInfo is read once here. buildItems depends on it, so it must be set before
        // buildItems runs.
        fileInfo = fileManager.getItem(fileId);
        buildItems();
        dialog = new CommonDialog.Builder(activity)
                .setCancelType(2)
                .setListItems(items)
                .setIndexListener(new CommonDialog.IndexListener() {
                    @Override
                    public void onIndexSelected(int index) {
                        // The dialog index is used directly as the action id.
                        onItemSelected(index);
                    }
                }).show();
    }

    public static WebFileMenu create(BaseActivity parent, int fileId) {
        return new WebFileMenu(parent, fileId);
    }

    @Override
    protected void onItemSelected(int itemId) {
        switch (itemId) {
            case 0:
                fileManager.requestDownload(activity, fileId);
                break;
            case 1:
                ActivitySwitcher.switchToSelectMember(activity, new TransponderWebFileItem(fileId));
                break;
            case 2:
                fileManager.showSaveMenu(activity, fileId, -1);
                break;
            case 3:
                fileManager.requestSaveToWebDisk(activity, fileId);
                break;
        }

    }

    @Override
    protected void buildItems() {
        if (fileInfo.getSpecialPath() == null || fileInfo.getSpecialPath().length() == 0) return;
        int selfId = -1;
        int targetType = ChatTarget.parseType(fileInfo.getSpecialPath());
        // selfId stays -1 when there is no user view data.
        if (activity.getMainApp().getUserViewData() != null) selfId = activity.getMainApp().getUserViewData().getIndex();
        int fileType = fileInfo.getFileType();
        int fileType2 = fileInfo.getFileType();

        // Download is offered only for types 0 and 4. The other three actions share the type set
        // 0, 1, 2, 3, 4 and 8.
        if (fileType == 0 ||
                fileType == 4)
            items.putLast(0, activity.getStringRes(R.string.download));


        if (fileType == 1 || fileType == 2
                || fileType == 3 || fileType == 0
                || fileType == 4 || fileType == 8)
            items.putLast(1, activity.getStringRes(R.string.transmit));

        // Setting the sharing time also requires that the current user sent the file and that the
        // target type is 1 or 3. For example, a type 2 file sent by someone else shows only
        // transmit and save.
        if ((fileType2 == 1 || fileType2 == 2
                || fileType2 == 3 || fileType2 == 0
                || fileType2 == 4 || fileType2 == 8)
                && fileInfo.getSenderId() == selfId &&
                (targetType == 3 ||
                        targetType == 1))
            items.putLast(2, activity.getStringRes(R.string.set_sharing_time));

        if (fileType2 == 1 || fileType2 == 2
                || fileType2 == 3 || fileType2 == 0
                || fileType2 == 4 || fileType2 == 8)
            items.putLast(3, activity.getStringRes(R.string.save_to_wangpan));
    }
}
