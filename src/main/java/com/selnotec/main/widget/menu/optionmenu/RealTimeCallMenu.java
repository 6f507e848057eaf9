/*
 * Shows a one-row dialog offering a real-time call for a group and starts it when the row is
 * tapped. The constructor fills the item map, shows the dialog and keeps it in the base dialog
 * field so dismiss can close it; the tapped index is passed to onItemSelected.
 */
package com.selnotec.main.widget.menu.optionmenu;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.processPM.FriendSpMessage;
import com.selnotec.main.viewData.SettingItem;
import com.selnotec.main.widget.newDialog.CommonDialog;

public class RealTimeCallMenu extends BaseOptionMenu {
    private int groupId = 0;
    private int flag = 0;
    private RealTimeCallMenu(BaseActivity activity, int target, int flag) {
        super(activity);
        this.groupId = target;
        this.flag = flag;
        buildItems();

        dialog = new CommonDialog.Builder(activity)

                .setCancelType(2)
                .setListItems(items)
                .setIndexListener(new CommonDialog.IndexListener() {
                    @Override
                    public void onIndexSelected(int index) {
                        onItemSelected(index);
                    }
                }).show();

    }

    public static RealTimeCallMenu show(BaseActivity activity, SettingItem item, int groupId) {
        // The item's index becomes the target stored as groupId, and the groupId argument becomes
        // flag.
        return new RealTimeCallMenu(activity, item.getIndex(), groupId);
    }

    @Override
    protected void onItemSelected(int position) {

        switch (position) {
            case 0: { //实时通话
                // The channel key is built from 0 and the stored group id, and joinRTVChannel is
                // given 0 as well.
                String channelId = ChatTarget.makeHashKey(0, groupId);

                activity.getMainApp().getRtvStateMgr().joinRTVChannel(activity, channelId, 0);
                break;
            }
            case 1:{
                // A network state of 0 only adds an error message; the request below is still
                // queued. This case then falls into default, which just breaks.
                if (activity.getMainApp().getNetworkMonitor().getState() == 0) {
                    activity.showMessage(activity.getStringRes(R.string.net_error_please_check));
                }
                FriendSpMessage mFriendSpMessage = FriendSpMessage.createWithSubCmd(3);
                mFriendSpMessage.setFriendId(groupId);
                activity.addTask(mFriendSpMessage);

            }
            default: {

                break;
            }

        }
    }

    @Override
    protected void buildItems() {
        items.putLast(0,activity.getStringRes(R.string.real_time_call));
    }
}
