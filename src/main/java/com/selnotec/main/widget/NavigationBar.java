/*
 * Shows a breadcrumb-style row of titles, one per list entry, and hides earlier titles behind an
 * ellipsis when the row is too narrow. setData builds an inflated item view for each title and
 * measures it. It then fills barLayout from the last title backwards until the width taken from
 * rootLayout runs out. A click on an item goes to the registered listener with the item's position
 * and text. reset clears the list and listener and drops both layout references.
 */
package com.selnotec.main.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.UniqueList;

import java.util.LinkedList;

public class NavigationBar extends RelativeLayout {

    /**
     * Cast from the constructor's context, so the bar can only be created inside a BaseActivity.
     * It is used to inflate layouts and to build item views.
     */
    private BaseActivity activity = null;

    /**
     * The titles shown in the bar, in order. setData may replace this with the caller's own list
     * rather than a copy.
     */
    private LinkedList<String> items = null;

    private OnNavigationBarClickListener clickListener = null;

    private RelativeLayout rootLayout = null;
    private LinearLayout barLayout = null;

    public NavigationBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // A context that is not a BaseActivity throws ClassCastException here.
        this.activity = (BaseActivity) context;

        this.items = new LinkedList<String>();

        this.setBackgroundResource(0); // 取消外部背景

        this.activity.getLayoutInflater().inflate(R.layout.navigation_bar_layout, this);

        this.rootLayout = (RelativeLayout) this.findViewById(R.id.rl_root);
        this.barLayout = (LinearLayout) this.findViewById(R.id.rl_bar);
    }

    public interface OnNavigationBarClickListener {
        public void onItemClick(int index, String title);
    }

    public void setOnNavigationBarClickListener(OnNavigationBarClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Needs rootLayout and barLayout to be set, so it must not be called after reset. A null
     * argument empties the current list and leaves the bar empty.
     */
    public void setData(LinkedList<String> data) {
        if (data == null) {
            this.items.clear();
        } else {
            this.items = data;
        }

        UniqueList<MenuItemView> views = new UniqueList<MenuItemView>();
        LinkedList<Integer> viewWidths = new LinkedList<Integer>();
        for (int i = 0; i < this.items.size(); i++) {
            MenuItemView view = new MenuItemView(this.activity);
            view.bindItem(i, this.items.get(i));
            // The separator shows after every item except the last.
            view.setSymbolVisible(i != this.items.size() - 1);

            views.add(view);

            view.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            view.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Widths are recorded in step with views, so viewWidths index i belongs to
            // views.get(i).
            viewWidths.add(view.getMeasuredWidth());
        }

        int maxWidth = this.rootLayout.getMeasuredWidth();
        // A root that has not been measured yet reports 0. Treating that as unlimited lets every
        // item fit.
        if (maxWidth == 0) {
            maxWidth = Integer.MAX_VALUE;
        }

        TextView etcView = new TextView(this.activity);
        etcView.setText("...");
        etcView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Measured once so its width can be reserved whenever items have to be hidden.
        etcView.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        int etcViewWidth = etcView.getMeasuredWidth();

        this.barLayout.removeAllViews();

        // 计算能显示的个数，优先显示最末级菜单
        int currentWidth = viewWidths.size() == 0 ? 0 : viewWidths.getFirst();
        // Walks from the last item back and inserts each view at position 0, so the final order
        // stays left to right. Example: maxWidth 300, widths 80,100,90,70 and an ellipsis of 20.
        // currentWidth starts at 80. Item 3 gives 170 and fits, and item 2 gives 260 and fits.
        // Item 1 gives 340 and overflows, so the bar becomes views.last(), the ellipsis, item 2,
        // item 3.
        for (int j = views.size() - 1; j >= 0; j--) {
            // Reaching index 0 means nothing was cut, so the first item is added with no ellipsis.
            if (j == 0) {
                this.barLayout.addView(views.get(j), 0);
                currentWidth += viewWidths.get(j);
                continue;
            }

            // Adding item 1 leaves nothing hidden, so no room is kept for the ellipsis. Any
            // earlier item must leave that room.
            if (j == 1 && currentWidth + viewWidths.get(j) > maxWidth
                    || j != 1 && currentWidth + viewWidths.get(j) + etcViewWidth > maxWidth
                    ) {
                this.barLayout.addView(etcView, 0);
                this.barLayout.addView(views.last(), 0);
                break;
            } else {
                this.barLayout.addView(views.get(j), 0);
                currentWidth += viewWidths.get(j);
            }
        }
    }

    /**
     * Afterwards the bar has no children and no layout references.
     */
    public void reset() {
        this.items.clear();
        this.clickListener = null;
        this.rootLayout = null;
        this.barLayout = null;
        this.removeAllViews();
    }

    /**
     * One title with its separator. It inflates its own layout and passes clicks on the menu area
     * to the bar's listener.
     */
    private class MenuItemView extends RelativeLayout {

        private RelativeLayout menuLayout = null; // 栏目布局
        private TextView nameText = null; // 栏目名称
        private View symbolView = null; // 栏目分割符

        private int index = 0;

        public MenuItemView(Context context) {
            this(context, null);
        }

        public MenuItemView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public MenuItemView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);

            NavigationBar.this.activity.getLayoutInflater()
                    .inflate(R.layout.navigation_bar_menu_layout, this);
            this.menuLayout = (RelativeLayout) this.findViewById(R.id.rl_menu_item);
            this.nameText = (TextView) this.findViewById(R.id.tv_name);
            this.symbolView = this.findViewById(R.id.iv_symbol);
            this.menuLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, clicks are ignored.
                    if (NavigationBar.this.clickListener != null) {
                        // Reports the index and text set by the most recent bindItem.
                        NavigationBar.this.clickListener.onItemClick(MenuItemView.this.index,
                                MenuItemView.this.nameText.getText().toString());
                    }
                }
            });
        }

        void bindItem(int index, String title) {
            this.index = index;
            this.nameText.setText(title);
        }

        void setSymbolVisible(boolean visible) {
            this.symbolView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
