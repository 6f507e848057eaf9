/*
 * Shows an action list for one recent-contact entry (a TimeLabel): pin or unpin, voice or video
 * call for single-person entries, and remove. The constructor stores the contact and the canSetTop
 * flag that the other methods read, builds the items, and then shows the dialog. The dialog's
 * index callback dispatches to onItemSelected. Pin, unpin and remove are queued as RecentPM tasks
 * with activity.addTask, and calls go through the app's RTV state manager. Each action first
 * reports a statistics count.
 */
package com.selnotec.main.widget.menu.optionmenu;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.processPM.RecentPM;
import com.selnotec.main.viewData.TimeLabel;
import com.selnotec.main.widget.newDialog.CommonDialog;

public class RecentContactMenu extends BaseOptionMenu {
    private TimeLabel contact = null;
    /**
     * When canSetTop is false, a pin request is refused with a message rather than sent.
     */
    private boolean canSetTop = false;

    private RecentContactMenu(BaseActivity activity, TimeLabel contact, boolean canSetTop) {
        super(activity);
        
        this.contact = contact;
        this.canSetTop = canSetTop;

        // The rank is read here only for the debug log; buildItems reads it again.
        int type = contact.getEntryRank();
        AppLogger.logDebug("RecentlyMenu, 最近联系人, type= " + type);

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

    public static RecentContactMenu create(BaseActivity activity, TimeLabel contact, boolean canSetTop) {
        return new RecentContactMenu(activity, contact, canSetTop);
    }

    @Override
    protected void onItemSelected(int item) {
        switch (item) {
            case 0: {
                // This is the same hasUnread test that chose the label in buildItems, so the
                // action matches the text shown. True sends sub-command 10, false sends
                // sub-command 9.
                if (contact.hasUnread()) {//已置顶
                    StatisticsHelper.reportCount(10246, 0);
                    RecentPM pm = RecentPM.forSubCmd(10);
                    // The contact's entry name goes into key slot 0 of the task.
                    pm.setObjHashKey(0, contact.getEntryName());
                    activity.addTask(pm);
                } else {
                    StatisticsHelper.reportCount(10247, 0);
                    if (!canSetTop) {//置顶的个数最大限制
                        activity.showMessage(activity.getStringRes(R.string.max_setup_top_objects));
                        // The return skips sending the task, but the count 10247 has already been
                        // reported.
                        return;
                    }
                    RecentPM pm = RecentPM.forSubCmd(9);
                    pm.setObjHashKey(0, contact.getEntryName());
                    activity.addTask(pm);
                }
                break;
            }
            case 1: {
                StatisticsHelper.reportCount(10249, 0);
                // Mode 0 pairs with the real-time call entry; case 2 joins the same channel with
                // mode 2 for video.
                activity.getMainApp().getRtvStateMgr().joinRTVChannel(activity, contact.getEntryName(), 
                        0);
                break;
            }
            case 2: {
                StatisticsHelper.reportCount(10248, 0);
                activity.getMainApp().getRtvStateMgr().joinRTVChannel(activity, contact.getEntryName(), 
                        2);
                break;
            }
            case 3: {
                // Network state 0 only shows a warning; the removal task below is still counted
                // and queued.
                if (activity.getMainApp().getNetworkMonitor().getState() == 0) {
                    activity.showMessage(activity.getStringRes(R.string.net_error_please_check));
                }
                StatisticsHelper.reportCount(10245, 0);
                RecentPM pm = RecentPM.forSubCmd(1);
                // The list size is set to 1 before slot 0 is filled, so the task carries exactly
                // one key.
                pm.setListSize(1);
                pm.setObjHashKey(0, contact.getEntryName());
                activity.addTask(pm);
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void buildItems() {
        int type = contact.getEntryRank();
        items.putLast(0, activity.
                getStringRes(contact.hasUnread() ?
                        R.string.cancel_chat_top :
                        R.string.setting_top));
        // Calls are offered only for rank 0 entries that are not flagged and whose count is not
        // 30; for example a count of 30 leaves just the pin entry and remove.
        if (type == 0) {//单人
            if (!contact.isEntryFlagged() && contact.getEntryCount() != 30) {
                items.putLast(1, activity.getStringRes(R.string.real_time_call));
                items.putLast(2, activity.getStringRes(R.string.video_call));
            }
        }
        items.putLast(3, activity.getStringRes(R.string.remove));
    }
}
