/*
 * Extends the search-toolbar activity with a bottom bar that shows a horizontal list of selected
 * items and a confirm button. Selection is kept in a HashList keyed by each item's key.
 * toggleItem, addItems and removeItems change it, then refresh the adapter and the confirm button
 * label. toggleItem can be vetoed by an optional SelectionInterceptor and is capped by
 * maxSelectionCount. Single cells can be rebound by key through a main-looper Handler. When a cell
 * binds an item that is neither selected nor dirty, it marks the item and queues an info task for
 * it.
 */
package com.selnotec.main.activity.base;

import android.annotation.SuppressLint;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.misc.CommonUtils;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.viewData.BaseViewData;
import com.selnotec.main.widget.HorizontalListView;

import java.util.List;

/**
 * 带有已选项列表和确认按钮的Activity基类
 */
public abstract class BaseActivityWithSelection<V extends BaseViewData> extends BaseActivityWithSearchToolbar {

    public interface SelectionChangeListener{
        public void onSelectionChanged(BaseViewData item, boolean nowSelected);
    }

    public interface SelectionInterceptor{
        public boolean onBeforeSelect(BaseViewData item, boolean nowSelected, boolean maxReached);
    }

    public interface SelectionCallback{}

    class SelectedItemsAdapter extends BaseAdapter {
        /**
         * Runs on the main looper, so refreshItem can be called from any thread and the cell is
         * still rebound on the UI thread. Stale keys are dropped.
         */
        private Handler messageHandler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                String key = (String)msg.obj;
                int pos = selectedItems.valueIndex(key);
                if(pos < 0) return; // 选择的联系人已经被删除，直接返回

                refreshItemAt(pos);
            }
        };

        /**
         * Captured in getView from the parent it is given; until the first getView, refreshItemAt
         * returns early.
         */
        private HorizontalListView listView;

        void requestRefresh(String _key){
            // The key travels as the message obj; what, arg1 and arg2 are unused zeros.
            messageHandler.sendMessage(Message.obtain(null, 0, 0, 0, _key));
        }

        private void refreshItemAt(int position){
            if(listView == null) return ;

            final int visiblePosition = listView.getFirstVisiblePosition();
            // Changes an adapter position into a child index. With first visible position 3,
            // position 5 is child 2. A scrolled-off row gives a null child and is skipped.
            final int index = position - visiblePosition;
            final View view = listView.getChildAt(index);
            if (view == null) return;

            final V item = selectedItems.getAt(position);
            final SelectedItemHolder holder1 = (SelectedItemHolder)view.getTag();

            // holder和item都非null才能继续
            if(item != null && holder1 != null) {
                holder1.bindItem(item);
            }
        }

        @Override
        public int getCount() {
            return getSelectedItems().size();
        }

        @Override
        public Object getItem(int position) {
            return getSelectedItems().getAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Remembers the HorizontalListView hosting the cells so later single-item refreshes
            // can reach its children.
            if(parent instanceof HorizontalListView && parent != listView){
                listView = (HorizontalListView)parent;
            }

            SelectedItemHolder holder1;

            if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.item_bottom_select, null);
                    holder1 = new SelectedItemHolder(convertView);
                    convertView.setTag(holder1);
            }else{
                holder1 = (SelectedItemHolder) convertView.getTag();
            }

            final V item = getSelectedItems().getAt(position);

            holder1.bindItem(item);

            return convertView;
        }

        class SelectedItemHolder {
            private ImageView iconView;
            private TextView nameView;

            SelectedItemHolder(View v) {
                this.iconView = (ImageView) v.findViewById(R.id.headIv);
                this.nameView = (TextView) v.findViewById(R.id.nameTv);
            }

            void bindItem(BaseViewData item){
                // 如果是群或组群就显示nameTv
                if(CommonUtils.containsValue(item.getType(), 3, 2, 1)){
                    nameView.setVisibility(View.VISIBLE);
                    int colorRid = R.color.select_disgroup_blue;
                    switch (item.getType()) {
                        case 3:
                            colorRid = R.color.select_cogroup_green;
                            break;
                        case 1:
                            colorRid = R.color.office_assistant_menu_selected;
                            break;
                    }
                    iconView.setImageResource(R.drawable.drawable_select_group);
                    GradientDrawable myGrad = (GradientDrawable)iconView.getDrawable();
                    myGrad.setColor(getColorRes(colorRid));

                    nameView.setText(item.getLabel());
                }else{ // 否则就图片充满
                    nameView.setVisibility(View.GONE);
                    item.loadImage(BaseActivityWithSelection.this, iconView);
                }

                // markDirty runs before the task is queued, so later binds of the same item do not
                // queue it again while it stays dirty.
                if(!item.isSelected() && !item.isDirty()){
                    item.markDirty();
                    addTask(ObjectInfoMessage.createWithTextAndFlag(0, item.getKey(), true));
                }
            }
        }

    }

    private BaseActivityWithSelection.SelectedItemsAdapter selectedAdapter;

    private HorizontalListView selectedListView;
    private Button confirmButton;

    /**
     * Used directly by toggleItem, addItems and removeItems, so setSelectedItems or
     * getSelectedItems must have created it first.
     */
    private HashList<String, V> selectedItems;
    private SelectionChangeListener selectionListener;
    private SelectionInterceptor selectionInterceptor;
    private SelectionCallback selectionCallback;

    /**
     * MAX_VALUE means no cap until showEnterpriseTip sets one.
     */
    private int maxSelectionCount = Integer.MAX_VALUE;
    /**
     * When true, the confirm button stays clickable with zero items; updateConfirmButton reads it.
     */
    private boolean confirmEnabledWithoutSelection = false;

    private Handler uiHandler;
    private String doneText;

    @Override
    public void onProxyCreate(Bundle savedInstanceState) {
        // super runs first because it sets selectedItemLayout, which this method uses at once.
        super.onProxyCreate(savedInstanceState);

        selectedItemLayout.setVisibility(View.VISIBLE); // 显示已选项布局
        selectedListView = (HorizontalListView)selectedItemLayout.findViewById(R.id.listview_selected_member_items);
        confirmButton = (Button) selectedItemLayout.findViewById(R.id.confirm_btn);

        ((ImageView)selectedItemLayout.findViewById(R.id.iv_animate)).setVisibility(View.GONE);

        uiHandler = new Handler(getMainLooper());
        selectedAdapter = new SelectedItemsAdapter();
        selectedListView.setAdapter(selectedAdapter);

        doneText = getString(R.string.done);
    }

    @Override
    public void tryFinishStart() {
        super.tryFinishStart();
        selectedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggleItem(getSelectedItems().getAt(position));
            }
        });
    }

    public void setSelectedLayoutVisible(boolean isVisible) {
        selectedItemLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setConfirmClickListener(View.OnClickListener listener) {
        confirmButton.setOnClickListener(listener);
    }

    public void setSelectionCallback(SelectionCallback l){ this.selectionCallback = l; }
    public void setSelectionInterceptor(SelectionInterceptor l){this.selectionInterceptor = l; }
    public void setSelectionChangeListener(SelectionChangeListener l){ this.selectionListener = l;}

    public void canPrepareRefresh() { selectedAdapter.notifyDataSetChanged(); }
    public void refreshItem(String _key) { selectedAdapter.requestRefresh(_key); }

    public void toggleItem(V item) {
        if(item == null){
            return ;
        }

        String itemKey = item.getKey();
        // The item counts as being added when its key is absent. maxReached can only be true for
        // an add: with a cap of 3 and 3 selected, adding a new item is blocked, while removing one
        // still works.
        boolean nowSelected = !selectedItems.containsKey(itemKey);
        boolean maxReached = selectedItems.size() >= maxSelectionCount && nowSelected;

        // The interceptor sees every toggle, including ones that will hit the cap, and returning
        // false vetoes it. Even if it returns true, an add at the cap is still dropped.
        if(selectionInterceptor != null
                && !selectionInterceptor.onBeforeSelect(item, nowSelected, maxReached)){
            // 需要拦截操作
            return ;
        }else if(maxReached) return ;

        if(nowSelected) {
            // New selections are inserted with putFirst.
            selectedItems.putFirst(itemKey, item);
        }else {
            selectedItems.remove(itemKey);
        }

        // The listener runs only after the collection has changed, so it sees the new state.
        if(selectionListener != null){ selectionListener.onSelectionChanged(item, nowSelected); }

        selectedAdapter.notifyDataSetChanged();

        updateConfirmButton();
    }

    /**
     * Stops at the cap and skips keys already present. With a cap of 5, 4 selected and 3 new
     * items, only the first new one is added. It does not call the interceptor or the change
     * listener.
     */
    public void addItems(List<V> items){
        for(V i : items){
            if(selectedItems.size() >= maxSelectionCount) break; // 达到上限

            if(selectedItems.containsKey(i.getKey())) continue;
            selectedItems.putFirst(i.getKey(), i);
        }

        selectedAdapter.notifyDataSetChanged();

        updateConfirmButton();
    }

    /**
     * Missing keys pass through remove. It does not notify selectionListener.
     */
    public void removeItems(List<V> items){
        for(V i : items){
            selectedItems.remove(i.getKey());
        }

        selectedAdapter.notifyDataSetChanged();

        updateConfirmButton();
    }

    @SuppressLint("DefaultLocale")
    public void updateConfirmButton() {
        if (getSelectedItems().size() > 0) {
            // With a selection the label is doneText followed by the count in brackets, for
            // example doneText + "(2)" for two items.
            confirmButton.setText(String.format("%s%s%d%s", doneText, "(", getSelectedItems().size(), ")"));
            confirmButton.setBackgroundResource(R.drawable.cc_btn_light_blue_disgroup);
            confirmButton.setClickable(true);
        } else {
            if(confirmEnabledWithoutSelection){
                confirmButton.setText(doneText);
                confirmButton.setBackgroundResource(R.drawable.cc_btn_light_blue_disgroup);
                confirmButton.setClickable(true);
            }else{
                confirmButton.setText(doneText);
                confirmButton.setBackgroundResource(R.drawable.cc_btn_lightblue_enabled_false_disgroup);
                confirmButton.setClickable(false);
            }
        }
    }

    /**
     * Keeps a reference to the caller's list rather than a copy, so later toggles change that
     * list.
     */
    public void setSelectedItems(HashList<String, V> list){
        selectedItems = list;
        updateConfirmButton();
        canPrepareRefresh();
    }

    private HashList<String, V> getSelectedItems() {
        if(selectedItems == null){
            selectedItems = new HashList<>();
        }
        return selectedItems;
    }

    public int getMaxSelectionCount() {
        return maxSelectionCount;
    }

    /**
     * Only stores the cap; items already selected above it are kept, but further adds are blocked.
     */
    public void showEnterpriseTip(int maxSelectionCount_) {
        this.maxSelectionCount = maxSelectionCount_;
    }

    public void setConfirmEnabledWithoutSelection(boolean enable){
        confirmEnabledWithoutSelection = enable;
    }

}
