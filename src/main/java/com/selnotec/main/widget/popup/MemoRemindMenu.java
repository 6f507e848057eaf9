/*
 * Shows a two-button menu for one memo's reminder as soon as it is built. Action 0 reopens the
 * reminder picker on the activity's base view, and action 1 queues a MemorandumPM task that clears
 * the reminder for this memo's id.
 */
package com.selnotec.main.widget.popup;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.processPM.MemorandumPM;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.view.memorandum.MemorandumRichEditTextView;
import com.selnotec.main.widget.menu.ButtonsMenu;

public class MemoRemindMenu extends ButtonsMenu {

    /**
     * Action ids and labels are kept in matching order.
     */
    private static final int[] ACTION_IDS = { 0, 1 };
    private static final int[] LABEL_IDS = { R.string.modify_remind_time, R.string.cancel_remind_time };

    private int position = -1;
    private BaseView memoView = null;
    private int memoId;

    public MemoRemindMenu(BaseActivity activity, int memoItemPosition, int memoId) {
        super(activity);
        memoView = activity.getBaseView();
        setItems(ACTION_IDS, LABEL_IDS);
        position = memoItemPosition;
        this.memoId = memoId;
        showMenu();
    }

    @Override
    protected void onMenuItemSelected(int actionId) {
        switch (actionId) {
            case 0: {
                // The picker opens only when the item position is 0, and the base view must then
                // be a MemorandumRichEditTextView for the cast to succeed.
                if (position == 0) {
                    ((MemorandumRichEditTextView)memoView).showRemindPicker(true);
                }
            }
            break;

            case 1: {
                MemorandumPM proc = MemorandumPM.getMemoPM(6);
                // The task carries one memo, in slot 0.
                proc.setMemoNum(1);
                proc.setMemoID(0, memoId); //0:index, memoID
                proc.setRemindMe(0, false);
                proc.setRemindTime(0, 0);	// cancel remind time
                activity.addTask(proc);
                break;
            }
        }
    }
}
