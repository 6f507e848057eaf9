/*
 * Shows a titled grid of labelled icons in a full-width popup at the bottom of the activity,
 * dimming the screen behind it. create builds the view through init and shows it at once. A tap on
 * a cell reports its position to the GridItemListener, whose return value decides whether the menu
 * closes. With no listener, any tap closes it.
 */
package com.selnotec.main.widget.menu;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.adapter.GridMenuAdapter;

/**
 * 宫格菜单
 */ 
public class GridMenu extends BasePopupMenu {
    private TextView titleView = null;
    private GridView gridView = null;
    private GridMenuAdapter adapter = null;
    private GridItemListener listener = null;

    private GridMenu(BaseActivity parent, String title, String[] labels, int[] icons,
                     GridItemListener listener) {
        super(parent, R.layout.grid_view_menu);
        init(title, labels, icons, listener);
    }

    public static GridMenu create(BaseActivity parent, String title, String[] labels, int[] icons,
                                  GridItemListener listener) {
        GridMenu menu = new GridMenu(parent, title, labels, icons, listener);
        // The menu is anchored to the activity's base view.
        menu.showAtBottom(parent.getBaseView().getView());
        return menu;
    }

    private void init(String title, String[] labels, int[] icons, GridItemListener listener) {
        titleView = (TextView) contentView.findViewById(R.id.tv_title);
        gridView = (GridView) contentView.findViewById(R.id.gv_list);
        titleView.setText(title);
        // The position reported on a tap is the adapter position of the tapped cell.
        adapter = new GridMenuAdapter(activity, labels, icons);
        gridView.setAdapter(adapter);
        gridView.setSelector(new ColorDrawable(0x00000000)); //去除默认点击色
        this.listener = listener;
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               if(GridMenu.this.listener != null){
                   // When the listener returns false, the menu stays open and showing.
                   if(GridMenu.this.listener.onItemSelected(position)){
                       dismiss();
                   }
               }else {
                   dismiss();
               }
            }
        });
    }

    public interface GridItemListener {
        /** 返回true立即关闭菜单 **/
        boolean onItemSelected(int position);
    }
}
