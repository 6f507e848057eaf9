/*
 * Shows a two-entry menu for one memo in a CommonDialog as soon as it is built, and routes the
 * chosen index to onItemSelected. Entry 0 toggles the memo's topping through the memorandum
 * controller, and entry 1 asks for confirmation before deleting the memo.
 */
package com.selnotec.main.widget.popup;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.objects.Memorandum;
import com.selnotec.main.widget.menu.optionmenu.BaseOptionMenu;
import com.selnotec.main.widget.newDialog.CommonDialog;

public class MemoOptionMenu extends BaseOptionMenu {

    private Memorandum memo;

    public static MemoOptionMenu create(BaseActivity activity, Memorandum memo) {
        return new MemoOptionMenu(activity, memo);
    }

    private MemoOptionMenu(BaseActivity activity, Memorandum memo) {
        super(activity);
        // memo must be set before buildItems, which reads its topping time to pick the first
        // label.
        this.memo = memo;
        buildItems();
        this.dialog = new CommonDialog.Builder(activity)
                .setCancelType(2)
                .setListItems(items)
                .setIndexListener(new CommonDialog.IndexListener() {
                    @Override
                    public void onIndexSelected(int index) {
                        MemoOptionMenu.this.onItemSelected(index);
                    }
                })
                .show();
    }

    @Override
    protected void onItemSelected(int id) {
        switch (id) {
            case 1: {  //delete
                // Deletion runs only from the confirm button, with the memo's id and data state;
                // the cancel button does nothing else.
                new CommonDialog.Builder(activity)
                        .setTitleRes(R.string.is_sure_delete_memo)
                        .setConfirmButton(new CommonDialog.ButtonClickListener() {
                            @Override
                            public boolean onClick(CommonDialog dialog) {
                                activity.getMainApp().getMemorandumController()
                                        .deleteMemo(activity, memo.getMemoId(), memo.getDataState());
                                return true;
                            }
                        })
                        .setCancelButtonRes(R.string.cancel, new CommonDialog.ButtonClickListener() {
                            @Override
                            public boolean onClick(CommonDialog dialog) {
                                return true;
                            }
                        })
                        .show();
            }
            break;

            case 0: {
                // A positive topping time is cleared to 0; otherwise it is set to TimeUtil's
                // current elapsed seconds.
                activity.getMainApp().getMemorandumController()
                        .setMemoTopping(activity, memo.getMemoId(), memo.getToppingTime() > 0 ? 0 : TimeUtil.getElapsedSeconds());
            }
            break;
        }
    }

    @Override
    protected void buildItems() {
        // The label reflects the topping state at construction and is not rebuilt if the memo
        // changes later.
        items.putLast(0, activity.getStringRes(memo.getToppingTime() > 0 ? R.string.cancel_chat_top : R.string.setting_top));
        items.putLast(1, activity.getStringRes(R.string.delete));
    }
}
