/*
 * Base for rounded-corner button menus built on a fixed layout of eleven rows. The constructor
 * binds every row to an ItemHolder and to one shared click listener. Subclasses then call setItems
 * to label the rows and tag them with function ids, adjust rows through getItem, and call
 * showMenu. showMenu shapes the corners of the visible rows and shows the popup at the bottom of
 * the activity. A tap dismisses the menu and sends the row's id to the ItemSelectListener if one
 * is set, otherwise to onMenuItemSelected.
 */
package com.selnotec.main.widget.menu;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.HashList;

public abstract class ButtonsMenu extends BasePopupMenu {
    protected abstract void onMenuItemSelected(int menuId);
    private HashList<Integer, ItemHolder> itemMap = null;
    /**
     * itemIds is static, so it is already set when this instance field reads its length of 11.
     */
    private int itemCount = itemIds.length;
    private int visibleCount = 0;

    private ItemHolder[] items = null;
    private ItemSelectListener listener = null;

    private static final int[] itemIds = {
            R.id.base_buttons_menu_item_1, R.id.base_buttons_menu_item_2,
            R.id.base_buttons_menu_item_3, R.id.base_buttons_menu_item_4,
            R.id.base_buttons_menu_item_5, R.id.base_buttons_menu_item_6,
            R.id.base_buttons_menu_item_7, R.id.base_buttons_menu_item_8,
            R.id.base_buttons_menu_item_9, R.id.base_buttons_menu_item_10,
            R.id.base_buttons_menu_item_11};

    protected ButtonsMenu(BaseActivity parent) {
        super(parent, R.layout.base_buttons_menu_for_round_corner);
        itemMap = new HashList<>();
        items = new ItemHolder[itemCount];
        View.OnClickListener tempClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag holds the function id stored by setItems, not the row position. dismiss
                // runs before either handler is called.
                Integer obj = (Integer)view.getTag();
                dismiss();
                if (listener != null) listener.onSelect(obj);
                else onMenuItemSelected(obj);
            }
        };
        for (int i = 0; i < itemCount; i++) {
            items[i] = new ItemHolder(contentView, itemIds[i]);
            items[i].root.setOnClickListener(tempClickListener);
        }
    }

    protected void setItems(int[] funcTable, int[] textResTable) {
        itemMap.clear();
        // On null, empty or mismatched tables the id map is left empty and no row is labelled.
        if (funcTable == null || textResTable == null
                || funcTable.length == 0 || funcTable.length != textResTable.length) return;
        int count = funcTable.length;
        for (int i = 0; i < count; i++) {
            // Entries beyond the eleventh row are dropped.
            if (i >= items.length) break;
            ItemHolder itemHolder = items[i];
            RelativeLayout itemRoot = items[i].root;
            int textID = textResTable[i];
            itemHolder.contentView.setText(activity.getStringRes(textID));
            int funID = funcTable[i];
            items[i].root.setTag(funID);
            itemMap.putLast(funID, itemHolder);
            // This only ever turns rows on. A row hidden later through getItem stays hidden until
            // setItems runs again.
            if (isItemVisible(funID)) itemRoot.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rows are looked up by function id, not by row position.
     */
    ItemHolder getItem(int menuID) {
        return itemMap.get(menuID);
    }

    protected void showMenu() {
        updateBackgrounds();
        View parentView = activity.getBaseView().getView();
        showWithHeight(parentView, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    private void updateBackgrounds() {
        visibleCount = 0;
        int firstIndex = -1;
        int lastIndex = -1;
        // Only the first itemMap.size() rows are examined, so rows past the ones that were set are
        // ignored.
        int count = itemMap.size();
        for (int i = 0; i < count; i++) {
            if (items[i].root.getVisibility() != View.VISIBLE) continue;
            visibleCount++;
            if (visibleCount == 1) {
                firstIndex = i;
                items[i].root.setBackgroundResource(R.drawable.base_buttons_menu_round_corner_button_top);
            } else {
                items[i].root.setBackgroundResource(R.drawable.base_buttons_menu_round_corner_button_normal);
            }
            lastIndex = i;
        }
        if (visibleCount != 0) {
            if (visibleCount == 1) {
                // Example: if rows 0 and 2 of three are visible, row 0 gets the top shape, row 2
                // gets the bottom shape, and the separator of row 2 is hidden. If only one row is
                // visible, it gets the one-piece shape instead.
                items[firstIndex].root.setBackgroundResource(R.drawable.base_buttons_menu_round_corner_button_only_one);
                items[lastIndex].separator.setVisibility(View.INVISIBLE);
            } else {
                items[lastIndex].root.setBackgroundResource(R.drawable.base_buttons_menu_round_corner_button_bottom);
                items[lastIndex].separator.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setListener(ItemSelectListener listener) {
        this.listener = listener;
    }


    protected class ItemHolder {
        RelativeLayout root = null;
        TextView contentView = null;
        ImageView chooseIcon = null;
        View separator = null;

        ItemHolder(View rootView, int viewID) {
            root = (RelativeLayout) rootView.findViewById(viewID);
            contentView = (TextView) root.findViewById(R.id.tv_content);
            chooseIcon = (ImageView) root.findViewById(R.id.iv_choose);
            separator = root.findViewById(R.id.v_sep_line);
        }
    }


    boolean isItemVisible(int menuID) {
        return true;
    }

    public interface ItemSelectListener {
        void onSelect(int funcID);
    }
}
