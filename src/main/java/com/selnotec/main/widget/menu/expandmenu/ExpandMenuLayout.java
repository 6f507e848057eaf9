/*
 * Builds a wrapped grid of selectable text cells inside a vertical LinearLayout. For each group
 * added through Builder, it adds a title TextView followed by horizontal rows of equal-width
 * cells, and it starts a new row after every columnCount cells. Builder turns dimension resource
 * ids into pixels and hands its lists straight to the constructor, so a caller-supplied
 * selectedIds map is the one updated by clicks. attachTo needs the container's measured width;
 * while that width is 0 it waits for a pre-draw pass, and the Handler re-enters attachTo with the
 * measured width. Clicks flip each cell's Boolean tag and keep selectedIds and titleViews in step.
 */
package com.selnotec.main.widget.menu.expandmenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;

import java.util.LinkedList;

/**
 * 这个类能根据屏幕的宽度把每一小项内容重新布局为自动换行状态
 * Attention:所有的尺寸需要使用dimension内的的尺寸
 * Attention:所有的固定尺寸不应该存在有在此处,以使用build模式去设置也没要用设备像素单位
 */

public class ExpandMenuLayout implements ViewTreeObserver.OnPreDrawListener {

    /**
     * Used as the Context for every created view and for resource and colour lookups; release sets
     * it to null.
     */
    private BaseActivity activity;

    //所有项的转换数据池
    private LinkedList<MenuItemData> items;

    //标准高度
    private int itemHeight;
    /**
     * Gap in pixels below each row of cells.
     */
    private int bottomMargin;
    /**
     * Gap in pixels between neighbouring cells of a row; the last cell of a row gets no right
     * margin.
     */
    private int horizontalSpacing;
    /**
     * Passed to setTextSize, so it is read as sp; it is applied to group titles, not to cells.
     */
    private int textSize;
    /**
     * Space in pixels above each group title.
     */
    private int topMargin;
    /**
     * Size in sp applied to the cells, not to the titles.
     */
    private int titleTextSize;

    //加入到这个容器内
    private LinearLayout container;
    //标题使用的图片
    private int titleImage;

    //数组item的数据
    private HashList<Integer, HashList<Integer, String>> itemTexts;
    //每个组选中的项目ID列表
    private HashList<Integer, LinkedList<Integer>> selectedIds;
    //显示出来后,容器的宽度
    private int width;

    //每个组的选项TextView列表
    private HashList<Integer, LinkedList<TextView>> titleViews;

    /**
     * Created in init on the constructing thread's Looper; carries the width measured in onPreDraw
     * back into attachTo.
     */
    private Handler handler = null;

    /**
     * Sizes arrive already in pixels, except the two text sizes. The lists are stored by
     * reference, not copied, so clicks and release act on the builder's and caller's objects.
     */
    private ExpandMenuLayout(int bottomMargin, int itemHeight, int horizontalSpacing, int topMargin, int textSize,
                             int titleTextSize, int titleImage, BaseActivity activity,
                             HashList<Integer, LinkedList<Integer>> selectedIds, LinkedList<MenuItemData> items,
                             HashList<Integer, HashList<Integer, String>> itemTexts) {
        this.itemHeight = itemHeight;
        this.bottomMargin = bottomMargin;
        this.horizontalSpacing = horizontalSpacing;
        this.topMargin = topMargin;
        this.textSize = textSize;
        this.titleTextSize = titleTextSize;
        this.activity = activity;
        this.titleImage = titleImage;
        this.selectedIds = selectedIds;
        this.items=items;
        this.itemTexts=itemTexts;
        init();
    }

    private void init() {
        titleViews = new HashList<>();
        // Receives the width in msg.what. Removing the listener first stops later pre-draw passes
        // from posting again. A width of 0 leaves the container empty, with no further retry.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                container.getViewTreeObserver().removeOnPreDrawListener(ExpandMenuLayout.this);
                if (msg.what > 0) {
                    width = msg.what;
                    attachTo(container);
                }
                return false;
            }
        });
    }

    /**
     * Rebuilds every view from scratch through removeAllViews, so it can be called again. items
     * must be non-null, which means at least one addItem before build. Returns this even when
     * building is deferred.
     */
    public ExpandMenuLayout attachTo(LinearLayout container) {
        this.container = container;
        if (this.container.getWidth() > 0) {
            // A null map from the builder is replaced here, and selections are then held only
            // inside this object.
            if (selectedIds == null) {
                selectedIds = new HashList<>();
            }
            width = this.container.getWidth();
            this.container.removeAllViews();
            for (int i = 0; i < items.size(); i++) {
                MenuItemData item = items.get(i);
                // Every group gets an empty list before its cells are bound, because bindItemClick
                // reads the list's size without a null check.
                if (selectedIds.get(item.getId()) == null) {
                    selectedIds.putLast(item.getId(), new LinkedList<Integer>());
                }
                // MenuItemData.isSelected() stays false, so each group is built as single-select.
                addItemRow(item.getId(), item.getTitle(), item.isSelected(), item.getColumnCount());
            }
            this.container.requestLayout();
        } else {
            this.container.getViewTreeObserver().addOnPreDrawListener(this);
            this.container.requestLayout();
        }
        return this;
    }

    /**
     * Adds the group title and then the cells. i is incremented before the row test, so it counts
     * the cells placed: with 7 cells and 3 columns, rows close after cells 3, 6 and 7, and the
     * last one is closed by i == size. numColumns must be at least 1, because the cell width
     * divides by it.
     */
    private void addItemRow(int groupId, String title, boolean multSelect, int numColumns) {
        TextView item = createTextView(false, title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        container.addView(item);
        LinearLayout currentRow = createRow();
        LinkedList<TextView> views = new LinkedList<>();
        HashList<Integer, String> data = itemTexts.get(groupId);
        for (int i = 0; i < data.size(); ) {
            int id = data.keyAt(i);
            String text = data.getAt(i);
            i++;
            boolean isNextRow = (i % numColumns == 0 || i == data.size());
            // Example: a width of 1080, spacing of 20 and 3 columns give (1080 - 40) / 3 = 346 px
            // per cell. Integer division can leave a few pixels unused at the end of a row.
            int width = (ExpandMenuLayout.this.width - horizontalSpacing * (numColumns - 1)) / numColumns;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, itemHeight);
            // Only the cell that ends a row drops its right margin, so the margins add up to the
            // spacing subtracted above.
            params.setMargins(0, 0, isNextRow ? 0 : horizontalSpacing, 0);
            final TextView menuItemData = createTextView(true, text, params);
            bindItemClick(groupId, id, multSelect, menuItemData);
            currentRow.addView(menuItemData);
            AppLogger.logTrace("mirror_zh", "MenuItemData:initOneTypeItem:180:isNextRow=" + isNextRow);
            if (isNextRow) {//换行
                container.addView(currentRow);
                // When the group ends exactly on a row boundary, this fresh row is never added to
                // the container.
                currentRow = createRow();
            }
            views.add(menuItemData);
        }
        // The list starts with every cell of the group; clicks later narrow it to the selected
        // cells.
        titleViews.putLast(groupId, views);
    }

    /**
     * With hasData true it builds a cell: centred, one line, ellipsized at the end. With hasData
     * false it builds a group title: left-aligned, with a left icon only for non-empty text. That
     * icon is the titleImage drawable or, when titleImage is -1, a solid bitmap sized from the
     * title dimensions.
     */
    private TextView createTextView(boolean hasData, String text, LinearLayout.LayoutParams params) {
        TextView menuItemData = new TextView(activity);
        if (hasData) {
            menuItemData.setTextSize(titleTextSize);
            menuItemData.setMaxLines(1);
            menuItemData.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
            menuItemData.setGravity(Gravity.CENTER);
        } else {
            Drawable drawable = null;
            AppLogger.logTrace("mirror_zh", "CRMMenuItemData:generateTextView:183:mTitleImage=" + titleImage);
            if (!TextUtils.isEmpty(text)) {
                if (titleImage != -1) {
                    drawable = activity.getDrawableRes(titleImage);
                } else {
                    int height = activity.getResources().getDimensionPixelSize(R.dimen.crm_menu_item_title_height);
                    int width = activity.getResources().getDimensionPixelSize(R.dimen.crm_menu_item_title_width);
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(Color.parseColor("#4C8FDF"));
                    drawable = new BitmapDrawable(bitmap);
                }
                if (drawable != null) {
                    menuItemData.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    menuItemData.setCompoundDrawablePadding(10);
                }
            }
            // Overwrites the margins on the params passed in: topMargin above and a fixed 20 px
            // below the title.
            params.setMargins(0, topMargin, 0, 20);
            menuItemData.setTextSize(textSize);
            menuItemData.setGravity(Gravity.LEFT);
        }
        menuItemData.setLayoutParams(params);
        menuItemData.setTextColor(activity.getColorRes(R.color.text_black));
        menuItemData.setText(text);
        return menuItemData;
    }

    /**
     * The initial state comes from the group's list in selectedIds. From then on the Boolean tag
     * mirrors the shown state and is what the listener reads.
     */
    private void bindItemClick(final int groupId, final int id, final boolean multSelect, final TextView menuItemData) {
        boolean selected = (selectedIds.get(groupId).size() != 0 && selectedIds.get(groupId).contains(id));
        setItemSelected(selected, menuItemData);
        menuItemData.setTag(selected);
        menuItemData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The group entry may have been removed after its last deselection, so it is
                // recreated on demand.
                LinkedList<Integer> list = selectedIds.get(groupId);
                if (list == null) {
                    list = new LinkedList<>();
                    selectedIds.putLast(groupId, list);
                }
                boolean selected = (boolean) v.getTag();
                LinkedList<TextView> views = titleViews.get(groupId);
                if (selected) {//去掉
                    views.remove(v);
                    list.remove(Integer.valueOf(id));
                } else {
                    // In single-select mode, every tracked view and id in the group is cleared
                    // before the new one is added, so at most one stays selected.
                    if (!multSelect) {
                        deselectAll(views);
                        views.clear();
                        list.clear();
                    }
                    views.add((TextView) v);
                    list.add(id);
                }
                // An emptied group is removed from selectedIds, so the map only lists groups that
                // have selections.
                if (list.size() == 0) {
                    selectedIds.remove(groupId);
                }
                v.setTag(!selected);
                setItemSelected(!selected, (TextView) v);
            }
        });
    }

    /**
     * Rows span the full container width at the standard item height, so they must be created
     * after width is known.
     */
    private LinearLayout createRow() {
        LinearLayout currentRow = new LinearLayout(activity);
        currentRow.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams currentRowParams = new LinearLayout.LayoutParams(width, itemHeight);
        currentRowParams.setMargins(0, 0, 0, bottomMargin);
        currentRow.setLayoutParams(currentRowParams);
        return currentRow;
    }

    /**
     * Sets both the background and the text colour, giving selected cells white text on the
     * selected background.
     */
    private void setItemSelected(boolean selected, TextView view) {
        int textColor = selected ? R.color.white : R.color.text_black;
        int background = selected ? R.drawable.menu_item_data_selected_bg : R.drawable.menu_item_data_un_selected_bg;
        view.setBackgroundResource(background);
        view.setTextColor(activity.getColorRes(textColor));
    }

    /**
     * Only views whose tag is true are changed. The tag must already have been set by
     * bindItemClick, or the cast fails.
     */
    private void deselectAll(LinkedList<TextView> list) {
        for (TextView menuItemData : list) {
            boolean selected = (boolean) menuItemData.getTag();
            if (selected) {
                menuItemData.setTag(false);
                setItemSelected(false, menuItemData);
            }
        }
    }

    /**
     * 释放所有数据与视图引用
     */
    public void release() {
        // Also clears the lists passed in from the builder, including a caller-supplied
        // selectedIds map. The object must not be attached or clicked afterwards, because the
        // fields those paths read become null.
        activity = null;
        this.container = null;
        if (items != null) {
            items.clear();
        }
        items = null;
        if (itemTexts != null) {
            itemTexts.clear();
        }
        itemTexts = null;
        if (selectedIds != null) {
            selectedIds.clear();
        }
        selectedIds = null;
        if (titleViews != null) {
            // Each group's view list is emptied before the map itself.
            for (int i = 0; i < titleViews.size(); i++) {
                titleViews.getAt(i).clear();
            }
            titleViews.clear();
        }
        titleViews = null;
        container = null;
    }

    /**
     * Posts the current width instead of building here, so the views are added after this pass.
     * Returning false cancels drawing for this frame.
     */
    @Override
    public boolean onPreDraw() {
        handler.sendEmptyMessage(container.getWidth());
        return false;
    }

    /**
     * The margin, spacing and height fields hold dimension resource ids, which build resolves to
     * pixels; the text sizes are plain sp values.
     */
    public static class Builder {
        @DimenRes
        private int bottomMargin = R.dimen.oa_helper_margin_space; //margin
        @DimenRes
        private int horizontalSpacing = R.dimen.oa_helper_margin_space; //space
        @DimenRes
        private int itemHeight = R.dimen.oa_helper_item_height; //item_height
        private int textSize = 18;
        private int titleTextSize = 15;
        @DrawableRes
        private int titleImage = -1;

        //item的数据
        private LinkedList<MenuItemData> items;

        //数组item的数据
        private HashList<Integer, HashList<Integer, String>> itemTexts;
        //每个组选中的项目ID列表
        private HashList<Integer, LinkedList<Integer>> selectedIds;

        /**
         * The titles' top margin is resolved from the same bottomMargin dimension, since there is
         * no separate setting for it. The returned object still has to be attached with attachTo.
         */
        public ExpandMenuLayout build(BaseActivity activity) {
            return new ExpandMenuLayout(resolvePixels(activity, bottomMargin), resolvePixels(activity, itemHeight),
                    resolvePixels(activity, horizontalSpacing), resolvePixels(activity, bottomMargin), textSize, titleTextSize,
                    titleImage, activity, selectedIds, items, itemTexts);
        }

        private int resolvePixels(Context context, int id) {
            return context.getResources().getDimensionPixelSize(id);
        }

        /**
         * Like setItemHeight and setHorizontalSpacing, this takes a dimension resource id, not a
         * pixel count.
         */
        public Builder setBottomMargin(int bottomMargin) {
            this.bottomMargin = bottomMargin;
            return this;
        }

        public Builder setItemHeight(int itemHeight) {
            this.itemHeight = itemHeight;
            return this;
        }

        public Builder setHorizontalSpacing(int horizontalSpacing) {
            this.horizontalSpacing = horizontalSpacing;
            return this;
        }

        public Builder setTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public Builder setTitleTextSize(int titleTextSize) {
            this.titleTextSize = titleTextSize;
            return this;
        }

        /**
         * The id keys both the group's cell texts and its selection list, and content maps each
         * cell id to its label. columnCount must be at least 1, because attachTo divides by it.
         */
        public Builder addItem(int id, @IntRange(from = 1) int columnCount, String title, @NonNull HashList<Integer, String> content) {
            if (items == null) {
                items = new LinkedList<>();
            }
            if (itemTexts == null) {
                itemTexts = new HashList<>();
            }
            itemTexts.putLast(id, content);
            items.add(new MenuItemData(id, columnCount, title));
            return this;
        }

        /**
         * Stored as given, so clicks add ids to and remove ids from this same map.
         */
        public Builder setSelectedIds(@Nullable HashList<Integer, LinkedList<Integer>> selectedIds) {
            this.selectedIds = selectedIds;
            return this;
        }

    }

    /**
     * Holds per-group metadata. selected has no setter here, so isSelected() always returns false.
     */
    private static class MenuItemData {

        private String title;
        private int columnCount; //列数量
        private int id;
        private boolean selected = false;

        MenuItemData(int id, int columnCount, String title) {
            this.id = id;
            this.title = title;
            this.columnCount = columnCount;
        }

        int getColumnCount() {
            return columnCount;
        }

        int getId() {
            return id;
        }

        String getTitle() {
            return title;
        }

        boolean isSelected() {
            return selected;
        }
    }

}
