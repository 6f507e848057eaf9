/*
 * Drop-down popup listing accounts from a UserAccountAdapter under an anchor view: show builds it
 * only for a non-empty adapter, sizes it to at most three rows and displays it. Tapping a row
 * reports the position to the OnUserSelectedListener and closes the popup.
 */
package com.selnotec.main.widget;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.adapter.UserAccountAdapter;
import com.selnotec.main.misc.ScreenInfo;
import com.selnotec.main.widget.menu.BasePopupMenu;

public class UserPopupMenu extends BasePopupMenu {
    private OnUserSelectedListener listener = null;
    private int listHeight = 0;

    private UserPopupMenu(BaseActivity activity, UserAccountAdapter adapter,
                          OnUserSelectedListener listener) {
        super(activity, R.layout.user_popup);
        this.listener = listener;

        ListView userList = (ListView) this.contentView.findViewById(R.id.user_list);

        // 设置adapter
        userList.setAdapter(adapter);
        // 设置监听器
        userList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (UserPopupMenu.this.listener != null) {
                    UserPopupMenu.this.listener.onUserSelected(position);
                }
                // Dismisses after notifying, so the listener runs while the popup is still
                // showing.
                UserPopupMenu.this.dismiss();
            }
        });

        // 根据member数来确定高度
        int count = adapter.getCount();
        // Height in dp is 42 per row capped at three rows, e.g. 2 accounts give 84 and 5 give 126
        // with the rest reached by scrolling.
        this.listHeight = 42 * ((count >= 3) ? 3 : count);  //每个item的高度是42，显示3个，需要滚动
    }

    /**
     * 启动菜单.
     */
    public static UserPopupMenu show(BaseActivity activity, View anchor, UserAccountAdapter adapter,
                                     OnUserSelectedListener listener, PopupWindow.OnDismissListener dl) {
        // An empty adapter returns null with nothing shown, so callers must handle a null menu.
        if (adapter.getCount() == 0) {
            return null;
        }

        // 创建实体
        UserPopupMenu menu = new UserPopupMenu(activity, adapter, listener);
        // 展示
        menu.showWithListener(anchor, menu.getListHeight(), dl);

        return menu;
    }

    private int getListHeight() {
        return this.listHeight;
    }

    @Override
    public void showWithListener(View anchor, int height, PopupWindow.OnDismissListener dl) {
        // 创建窗口
        int width = anchor.getWidth() + 1;
        int h = ScreenInfo.dpToPx(height, this.activity);
        this.createPopup(width, h, 0);

        // 配置回调
        this.popupWindow.setOnDismissListener(dl);

        // 显示
        this.popupWindow.showAsDropDown(anchor);
    }
}
