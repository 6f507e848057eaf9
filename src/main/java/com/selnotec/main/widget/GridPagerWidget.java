/*
 * Base for paged grids: a subclass supplies items per page and a holder factory, then calls
 * setupPages to hand its items to a CCGridPagerAdapter on a ViewPager, and gets clicks and drag
 * actions back as GridItem objects. The widget tracks the current page for those lookups and draws
 * a row of page dots. With pagerType 1 there is a placeholder page at each end and the pager snaps
 * back to a real page once scrolling settles; pagerType 0 pages plainly.
 */
package com.selnotec.main.widget;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.adapter.CCGridPagerAdapter;
import com.selnotec.main.misc.ScreenInfo;

import java.util.ArrayList;

/**
 * GridView的多页显示的基类.
 */
public abstract class GridPagerWidget {
    private View rootView = null;
    private ViewPager viewPager = null;
    private LinearLayout pointList = null;
    private CCGridPagerAdapter adapter = null;
    /**
     * Page whose items clicks and actions resolve against; -1 until setupPages runs, which blocks
     * click dispatch.
     */
    private int currentPage = -1;
    private ImageView[] indicators = null;
    private OnGridItemClickListener itemClickListener = null;
    private OnGridItemActionListener itemActionListener = null;
    private int pageCount = 0;
    /**
     * 0 for plain paging, 1 for looping with a placeholder page at each end; any other value gets
     * dots with no image.
     */
    private int pagerType = -1;

    private BaseActivity activity = null;

    protected GridPagerWidget(BaseActivity activity) {
        this.activity = activity;
        this.rootView = View.inflate(this.activity, R.layout.function_view, null);
        this.viewPager = (ViewPager) this.rootView.findViewById(R.id.content);
        this.pointList = (LinearLayout) this.rootView.findViewById(R.id.point_list);
    }

    public BaseActivity getActivity() {
        return this.activity;
    }

    public View getRootView() {
        return this.rootView;
    }

    public abstract int getItemsPerPage();

    public abstract GridItemHolder createHolder(View itemView);

    protected void setupPages(
            int rows,
            int columns,
            ArrayList<GridItem> items,
            int pagerType) {
        this.adapter = new CCGridPagerAdapter(this, rows, columns, items, pagerType);
        viewPager.setAdapter(adapter);
        this.pagerType = pagerType;
        // In looping mode the first real page sits at index 1, since index 0 is a placeholder.
        if (this.pagerType == 1) {
            this.viewPager.setCurrentItem(1);
        }
        this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // 循环模式下，滑到首尾的占位页时跳回对应的真实页
                if (state == 0 && GridPagerWidget.this.pagerType == 1) {
                    // State 0 is the idle state, so the jump waits until the swipe has settled;
                    // with pageCount 5, landing on placeholder 4 jumps to real page 1 and landing
                    // on placeholder 0 jumps to real page 3, without animation so the swap is not
                    // seen.
                    if (viewPager.getCurrentItem() == pageCount - 1) {
                        viewPager.setCurrentItem(1, false);
                    } else if (viewPager.getCurrentItem() == 0) {
                        viewPager.setCurrentItem(pageCount - 2, false);
                    }
                }
            }
        });
        this.currentPage = (this.pagerType == 1) ? 1 : 0;
        // Set after the listener is registered, but the listener reads the field when it is
        // called, so it sees this value.
        this.pageCount = this.adapter.getCount();
        if (this.pageCount > 1) {
            this.pointList.setVisibility(View.VISIBLE);
        } else {
            this.pointList.setVisibility(View.INVISIBLE);
        }

        // 如果只有1页就不需要创建小圆点
        if (this.pageCount < 2) {
            return;
        }

        // 小圆点的间距
        int margin = ScreenInfo.dpToPx(6.0f, this.activity);

        // 清空小圆点列表
        this.pointList.removeAllViews();
        // 创建对应数目的小圆点
        this.indicators = new ImageView[this.pageCount];
        for (int i = 0; i < this.pageCount; i++) {
            ImageView image = new ImageView(this.activity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, margin, 0);
            image.setLayoutParams(params);
            // 默认选中第一页
            switch (pagerType) {
                case 0:
                    if (i == 0) {
                        image.setImageResource(R.drawable.page_indicator_focused);
                    } else {
                        image.setImageResource(R.drawable.page_indicator_unfocused);
                    }
                    break;
                case 1:
                    // Placeholder slots still get an ImageView, just without an image, so indices
                    // into indicators match adapter positions.
                    if (i != 0 && i != this.pageCount - 1) {
                        if (i == 1) {
                            image.setImageResource(R.drawable.page_indicator_focused);
                        } else {
                            image.setImageResource(R.drawable.page_indicator_unfocused);
                        }
                    }
                    break;
            }

            this.indicators[i] = image;
            this.pointList.addView(image);
        }
    }

    protected void setOnItemClickListener(OnGridItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Needs both a listener and a page from setupPages; the item is looked up by grid position on
     * the current page.
     */
    public void dispatchItemClick(int gridPosition) {
        if (this.itemClickListener != null && this.currentPage != -1) {
            GridItem item = this.adapter.getGridItem(this.currentPage, gridPosition);
            itemClickListener.onItemClick(item);
        }
    }

    /**
     * Looks up the item at index actionId on the current page and forwards it with leftOrRight,
     * deltaValue and isDeltaYMove.
     */
    public void dispatchItemAction(int actionId, int leftOrRight, int deltaValue, boolean isDeltaYMove) {
        if (this.itemActionListener != null) {
            GridItem item = this.adapter.getGridItem(this.currentPage, actionId);
            itemActionListener.onItemAction(item, leftOrRight, deltaValue, isDeltaYMove);
        }
    }

    /**
     * 更新当前选中小圆点的位置
     */
    private void updateIndicator(int position) {
        // Returns before setup, when no dots were built, or when the adapter is empty.
        if (this.adapter == null || this.indicators == null || this.adapter.getCount() == 0) {
            return;
        }

        int count = this.adapter.getCount();
        if (this.currentPage == -1) {
            return;
        }
        if (position < 0 || position > count) {
            return;
        }

        switch (pagerType) {
            case 0:
                // 把之前选中的置为未选中
                this.indicators[this.currentPage].setImageResource(R.drawable.page_indicator_unfocused);
                // 把现在选中的置为选中
                this.indicators[position].setImageResource(R.drawable.page_indicator_focused);
                this.currentPage = position;
                break;
            case 1:
                // Placeholder positions are ignored, so the focused dot and currentPage stay on a
                // real page; the idle-state jump then selects the matching real page.
                if (position != 0 && position != this.pageCount - 1) {
                    // 把之前选中的置为未选中
                    this.indicators[this.currentPage].setImageResource(R.drawable.page_indicator_unfocused);
                    // 把现在选中的置为选中
                    this.indicators[position].setImageResource(R.drawable.page_indicator_focused);
                    this.currentPage = position;
                }
                break;
        }
    }

    public void refresh() {
        if (this.adapter != null) {
            // Only the adapter is notified; pageCount and the dots keep the values from the last
            // setupPages call.
            this.adapter.notifyDataSetChanged();
        }
    }
}
