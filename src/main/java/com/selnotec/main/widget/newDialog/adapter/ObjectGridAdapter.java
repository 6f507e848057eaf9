/*
 * Fills the dialog's object grid with one cell per BaseViewData, each loading its own image, plus
 * a trailing "more" cell when showMore is set. With exactly one object, the grid drops to one
 * column and the title beside the icon shows the object's label. Cells are recycled through a
 * holder stored in each view's tag.
 */
package com.selnotec.main.widget.newDialog.adapter;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.ScreenInfo;
import com.selnotec.main.viewData.BaseViewData;

import java.util.List;

/**
 * 对话框中对象网格的适配器定义
 */
public class ObjectGridAdapter extends BaseAdapter {

    private BaseActivity activity = null;
    private List<BaseViewData> items = null;
    private boolean showMore = false;

    public ObjectGridAdapter(BaseActivity activity, List<BaseViewData> items, boolean showMore) {
        this.activity = activity;
        this.items = items;
        this.showMore = showMore;
    }

    @Override
    public int getCount() {
        if (items != null) {
            // showMore adds one cell past the data; 4 items with showMore give 5 cells.
            return showMore ? items.size() + 1 : items.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (items != null) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (items.size() > 0) {
            ObjectViewHolder holder;
            // A recycled view already carries its holder in the tag.
            if (view == null) {
                view = activity.getLayoutInflater().inflate(R.layout.dialog_layout_two_option_object_item, null);
                holder = new ObjectViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ObjectViewHolder) view.getTag();
            }

            // 只有一个item的情况单独处理
            if (getCount() == 1) {
                // getCount is 1 here only with one item and no more cell, since this block needs a
                // non-empty list. The parent grid then uses a single column. The title gets a
                // 20dp-high slot with an 8dp left and 20dp right margin, centred vertically.
                GridView gridView = (GridView)parent;
                gridView.setNumColumns(1);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        ScreenInfo.dpToPx(20.0F, activity));
                params.setMargins(ScreenInfo.dpToPx(8.0F, activity),
                        0,
                        ScreenInfo.dpToPx(20.0F, activity),
                        0);
                params.gravity = Gravity.CENTER_VERTICAL;
                holder.title.setLayoutParams(params);
            }

            // Positions past the data belong to the more cell: the icon is widened to wrap its
            // content and shows the more drawable.
            if (position < items.size()) {
                holder.bind(items.get(position));
            } else {
                ViewGroup.LayoutParams params = holder.icon.getLayoutParams();
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                holder.icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.more));
                holder.icon.setLayoutParams(params);
            }
        }

        return view;
    }

    private class ObjectViewHolder {
        private ImageView icon = null;
        private TextView title = null;

        ObjectViewHolder(View view) {
            icon = (ImageView)view.findViewById(R.id.obj_iv);
            title = (TextView)view.findViewById(R.id.obj_tv);
        }

        void bind(BaseViewData viewData) {
            // 加载不同类型的图标
            viewData.loadImage(activity, icon);

            // 如果只有一个元素，则标题显示出来
            if (getCount() == 1) {
                // The title is made visible only in the single-object case; otherwise it stays as
                // the layout defines it.
                title.setVisibility(View.VISIBLE);
                title.setText(viewData.getLabel());
            }
        }
    }
}
