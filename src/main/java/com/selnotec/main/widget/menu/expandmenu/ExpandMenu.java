/*
 * Builds a filter panel inside a vertical LinearLayout: each section from addItem becomes a grey
 * header followed by rows of equal-width tappable cells, and taps record picked option ids per
 * section. Callers chain addItem and optionally setSelectedItems, then call layoutItems; if the
 * container has no width yet, onPreDraw later posts the measured width to the handler, which
 * unregisters the listener and lays out again. Three maps keyed by section id hold the option
 * labels, the picked ids and the cell views, which click handlers and reset keep using after
 * layout.
 */
package com.selnotec.main.widget.menu.expandmenu;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.DimenRes;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;

import java.util.LinkedList;

public class ExpandMenu implements ViewTreeObserver.OnPreDrawListener {
    private static ExpandMenu instance = null;
    private BaseActivity activity;
    private LinearLayout container;
    private LinkedList<MenuItem> items;
    private FilterPanelBuilder config;
    /**
     * For each section id, the ids of the picked options in the order picked; layoutItems adds an
     * empty list for any section missing here.
     */
    private HashList<Integer, LinkedList<Integer>> selectedItems;
    /**
     * For each section id, the cell views used for click styling; it starts as every cell of the
     * section, and after taps it holds only the picked ones.
     */
    private HashList<Integer, LinkedList<TextView>> itemViews;
    private HashList<Integer, HashList<Integer, String>> itemNames;
    private int menuWidth;
    /**
     * Pixel sizes resolved from this instance's FilterPanelBuilder.
     */
    private int horizontalSpacing;
    private int verticalMargin;
    private int itemHeight;
    private int rowTopMargin;


    private Handler handler = null;

    private ExpandMenu(BaseActivity activity, LinearLayout container, FilterPanelBuilder config) {
        this.activity = activity;
        this.container = container;
        this.config = config;

        horizontalSpacing = activity.getResources().getDimensionPixelSize(config.horizontalSpacing);
        verticalMargin = activity.getResources().getDimensionPixelSize(config.verticalMargin);
        rowTopMargin = activity.getResources().getDimensionPixelSize(config.rowTopMargin);
        itemHeight = activity.getResources().getDimensionPixelSize(config.itemHeight);
        initState();
    }

    private void initState() {
        selectedItems = new HashList<>();
        itemViews = new HashList<>();
        itemNames = new HashList<>();
        items = new LinkedList<>();
        // A Handler built without a Looper argument uses the constructing thread's looper.
        // msg.what carries the width; a width of zero or less only unregisters the listener, and
        // layout is not retried.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                container.getViewTreeObserver().removeOnPreDrawListener(ExpandMenu.this);
                int layoutWidth = msg.what;
                if (layoutWidth > 0) {
                    menuWidth = layoutWidth;
                    layoutItems();
                }
                return false;
            }
        });
    }

    public static ExpandMenu obtain(BaseActivity activity, LinearLayout container, FilterPanelBuilder config) {
        // Returns the static instance when one is set; otherwise a new menu is built and its
        // dimensions are resolved again.
        return instance == null ? new ExpandMenu(activity, container, config) : instance;
    }

    /**
     * span is the section's column count and must be at least 1, since addTypeSection divides by
     * it. Nothing is drawn until layoutItems runs.
     */
    public ExpandMenu addItem(int id, @IntRange(from = 1) int span, @StringRes int title, @NonNull HashList<Integer, String> names){
        itemNames.putLast(id, names);
        items.add(new MenuItem(id, span, activity.getStringRes(title)));

        return this;
    }

    public ExpandMenu setSelectedItems(HashList<Integer, LinkedList<Integer>> selectedItems){
        AppLogger.logFatal("realTimeVoice ", "测试 OfficeAssistantMenuItemData(setAlreadySelectedItem) : ");
        this.selectedItems = selectedItems;
        return this;
    }

    public ExpandMenu layoutItems() {
        // Before measurement the width is 0; registering the pre-draw listener and requesting
        // layout makes onPreDraw report the measured width, and the handler then calls this method
        // again.
        if (container.getWidth() <= 0){
            container.getViewTreeObserver().addOnPreDrawListener(this);
            container.requestLayout();
            return this;
        }
        if (selectedItems == null)
            selectedItems = new HashList<>();
        menuWidth = container.getWidth();
        AppLogger.logTrace("mirror_zh", "MenuItemData:initViews:117:mLayoutWidth=" + menuWidth);
        container.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            MenuItem item = items.get(i);
            AppLogger.logTrace("mirror_zh", "MenuItemData:initViews:122:item=" + item + "mRetList=" + selectedItems);
            // Every section needs a list here before addTypeSection, because bindItemClick calls
            // size() on selectedItems.get(id).
            if (selectedItems.get(item.getId()) == null)
                selectedItems.putLast(item.getId(), new LinkedList<Integer>());

            // The radio flag comes from MenuItem.isSelected, which nothing in this class sets to
            // true, so sections are laid out with one pick at a time.
            addTypeSection(item.id, item.getName(), item.isSelected(), item.getSpan());
        }
        container.requestLayout();
        return this;
    }

    /**
     * 重置选项
     */
    public void reset() {

        // Restyles tracked cells tagged as picked, then empties each section's id list in place,
        // so a map obtained from getSelectedItems sees the empty lists too.
        for (int i = 0; i < itemViews.size(); i++)
            clearSelectedViews(itemViews.getAt(i));

        for (int i = 0; i < selectedItems.size(); i++)
            selectedItems.getAt(i).clear();
    }

    public HashList<Integer, LinkedList<Integer>> getSelectedItems() {

        return selectedItems;
    }

    private void addTypeSection(int parentId, String typeName, boolean isRadio, int columns) {
        LinearLayout.LayoutParams typeParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        typeParam.setMargins(0, rowTopMargin, 0, 0);
        TextView type = createTextView(false, typeName, typeParam);
        container.addView(type);
        LinearLayout itemContainer = createRowLayout();
        LinkedList<TextView> views = new LinkedList<>();
        HashList<Integer, String> nameList = itemNames.get(parentId);
        // index is advanced inside the loop body
        for (int index = 0; index < nameList.size(); ) {
            int id = nameList.keyAt(index);
            String name = nameList.getAt(index);
            // isNextRow uses the already-incremented index, so it is true for the last cell of a
            // full row or the very last cell. With 5 names and 3 columns, the indices 1 to 5 end
            // rows at 3 and 5, giving rows of 3 and 2.
            boolean isNextRow = (++index) % columns == 0 || index == nameList.size();
            // Cells share the width left after the gaps; e.g. menuWidth 1000, spacing 20 and 3
            // columns give (1000 - 40) / 3 = 320 pixels. A short last row keeps this width.
            int textWidth = (menuWidth - horizontalSpacing * (columns - 1)) / columns;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(textWidth, itemHeight);
            // The last cell of a row gets no right margin, so a full row fits exactly within
            // menuWidth.
            layoutParams.setMargins(0, 0, isNextRow ? 0 : horizontalSpacing, 0);
            AppLogger.logTrace("mirror_zh", "MenuItemData:initOneTypeItem:175:name=" + name);

            TextView itemView = createTextView(true, name, layoutParams);
            bindItemClick(parentId, id, isRadio, itemView);
            itemContainer.addView(itemView);

            AppLogger.logTrace("mirror_zh", "MenuItemData:initOneTypeItem:180:isNextRow=" + isNextRow);
            // A row is attached only when it ends; the fresh row started next stays unattached if
            // no more names follow.
            if (isNextRow) {
                container.addView(itemContainer);
                itemContainer = createRowLayout();
            }
            views.add(itemView);
        }
        itemViews.putLast(parentId, views);
    }

    private TextView createTextView(boolean isItem, String value, LinearLayout.LayoutParams layoutParams) {
        TextView resultView = new TextView(activity);
        if (isItem) {
            resultView.setTextSize(18);
            resultView.setMaxLines(1);
            resultView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
            resultView.setGravity(Gravity.CENTER);
        } else {
            resultView.setTextColor(activity.getColorRes(R.color.activate_staff_text_gray));
            resultView.setTextSize(14);
            resultView.setGravity(Gravity.LEFT);
        }
        resultView.setLayoutParams(layoutParams);
        resultView.setText(value);
        return resultView;
    }

    /**
     * id is the section id and itemId the option id. The view's tag holds its picked state as a
     * Boolean, which the click handler and clearSelectedViews both unbox.
     */
    private void bindItemClick(final int id, final int itemId, final boolean isRadio, TextView itemView) {

        boolean currentChecked = selectedItems.get(id).size() != 0 && selectedItems.get(id).contains(itemId);
        applyItemStyle(currentChecked, itemView);
        itemView.setTag(currentChecked);

        itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LinkedList<Integer> selList = selectedItems.get(id);
                boolean isAlreadySelected = (boolean) v.getTag();
                LinkedList<TextView> tvList = itemViews.get(id);
                if (isAlreadySelected) {
                    tvList.remove(v);
                    // The cast makes this remove the Integer object rather than the element at
                    // index itemId.
                    selList.remove((Integer) itemId);
                } else {

                    // Without the radio flag a new pick first unstyles and drops every earlier
                    // pick of the section, leaving only this one; with it, picks accumulate.
                    // Tapping a picked cell just unpicks it.
                    if (!isRadio) {
                        clearSelectedViews(tvList);
                        tvList.clear();
                        selList.clear();
                    }
                    tvList.add((TextView) v);
                    selList.add(itemId);

                }
                v.setTag(!isAlreadySelected);
                applyItemStyle(!isAlreadySelected, (TextView) v);
            }

        });
    }

    private LinearLayout createRowLayout() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        // Reads menuWidth, so rows must be built only after layoutItems has set it.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(menuWidth, itemHeight);
        param.setMargins(0, verticalMargin, 0, verticalMargin);
        layout.setLayoutParams(param);
        return layout;
    }

    private void applyItemStyle(boolean isAlreadySelected, TextView itemView) {
        int textColor = isAlreadySelected ? R.color.white : R.color.text_black;
        int backgroudColor = isAlreadySelected ? R.color.office_assistant_menu_selected : R.color.office_assistant_menu;
        itemView.setBackgroundColor(activity.getColorRes(backgroudColor));
        itemView.setTextColor(activity.getColorRes(textColor));
    }

    private void clearSelectedViews(LinkedList<TextView> views) {
        for (TextView view : views)
            if ((boolean) view.getTag()) {
                view.setTag(false);
                applyItemStyle(false, view);
            }
    }

    /**
     * Call only when done with the menu. layoutItems, reset and the click handlers all use the
     * fields nulled here.
     */
    public void release() {
        if (this.container != null)
            this.container.getViewTreeObserver().removeOnPreDrawListener(this);
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        this.activity = null;
        instance = null;
        this.container = null;
        if (this.items != null)
            this.items.clear();
        this.items = null;
        if (this.itemNames != null)
            this.itemNames.clear();
        this.itemNames = null;
        if (this.selectedItems != null)
            this.selectedItems.clear();
        this.selectedItems = null;
        if (itemViews != null) {
            for (int i = 0; i < itemViews.size(); i++) {
                itemViews.getAt(i).clear();
            }
            itemViews.clear();
        }
        this.itemViews = null;
        this.container = null;
    }

    @Override
    public boolean onPreDraw() {
        // Returning false cancels the current drawing pass.
        handler.sendEmptyMessage(container.getWidth());
        return false;
    }

    /**
     * Holds dimension resource ids, not pixels; the ExpandMenu constructor resolves each to a
     * pixel size.
     */
    public static class FilterPanelBuilder {

        private int horizontalSpacing;
        private int verticalMargin;
        private int rowTopMargin;
        private int itemHeight;

        public FilterPanelBuilder(@DimenRes int horizontalSpacing, @DimenRes int verticalMargin, @DimenRes int rowTopMargin, @DimenRes int itemHeight) {

            this.horizontalSpacing = horizontalSpacing;
            this.verticalMargin = verticalMargin;
            this.rowTopMargin = rowTopMargin;
            this.itemHeight = itemHeight;
        }

    }

    private class MenuItem {
        private int id;
        private int span;
        private String name;
        private boolean isSelected = false;

        MenuItem(int id, int span, String name) {
            this.id = id;
            this.name = name;
            this.span = span;
        }

        int getSpan() {
            return span;
        }

        int getId() {
            return id;
        }

        String getName() {
            return name;
        }

        boolean isSelected() {
            return isSelected;
        }
    }

}
