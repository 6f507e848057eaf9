package com.selnotec.main.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.yun.qiao.iminc.R;
import com.selnotec.iminc.AttrIds;
import com.selnotec.main.misc.AppLogger;

import java.util.LinkedList;
import java.util.List;

/***************************************************************
 * 基于ViewPager封装的一个Viewpager和Tab的布局view。
 * 用于加载Viewpager控件，并在上方加载横排标签控件。
 ***************************************************************/
public class TabViewPager extends RelativeLayout implements View.OnClickListener {
    
    /**
     * Receives the new page index only when it differs from the previous one, after the tab
     * colours have been updated.
     */
    public interface OnPageSelectedListener {
        void onPageSelected(int pos);
    }
    
    /**
     * Sizes the underline to one tab's width and slides it by changing its left margin inside its
     * LinearLayout.
     */
    private class LineIndicator {
        private int tabWidth = 0;
        
        /**
         * Tab width is the display width divided by the page count, not this view's width. With no
         * adapter or zero pages the count becomes 1, which avoids dividing by zero and makes the
         * line span the screen. Example: 1080 px and 3 pages give 360 px.
         */
        void updateLineWidth() {
            int tabCount;
            if (viewPager.getAdapter() == null) {
                tabCount = 0;
            } else {
                tabCount = viewPager.getAdapter().getCount();
            }
            if (tabCount <= 0) {
                tabCount = 1;
            }
            
            DisplayMetrics dm = new DisplayMetrics();
            // The context must be an Activity. This runs from the constructor through initTabs, so
            // any other context fails here with a ClassCastException.
            Activity activity = (Activity) getContext();
            activity.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) animeLine.getLayoutParams();
            tabWidth = dm.widthPixels / tabCount;
            params.width = tabWidth;
            params.leftMargin = 0;
            animeLine.setLayoutParams(params);
        }
        
        /**
         * position is the leftmost visible page and positionOffset the fraction scrolled past it.
         * When position is not the current tab (dragging back), one tab width is subtracted so the
         * line still starts from the current tab. Example: width 360, current 1, position 0,
         * positionOffset 0.75: margin = 360 + 270 - 360 = 270.
         */
        void moveLine(int position, float positionOffset) {
            // currentIndex is -1 before the first selection, which is treated as tab 0.
            int sx = currentIndex < 0 ? 0 : currentIndex;
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) animeLine.getLayoutParams();
            float offset = positionOffset * tabWidth;
            if (position != sx) {
                offset -= tabWidth;
            }
            params.leftMargin = (int) (sx * tabWidth + offset);
            animeLine.setLayoutParams(params);
        }
    }
    
    /**
     * -1 means nothing is selected yet; updateTabs sets it to 0 once an adapter is present.
     */
    private int currentIndex = -1;
    private List<NotReadBadgeView> tabViews = null;
    
    private ImageView animeLine = null;
    private ViewPager viewPager = null;
    private LinearLayout lineLayout = null;
    private LinearLayout tabsLayout = null;
    
    private LineIndicator indicator = null;
    private OnPageSelectedListener pageSelectedListener = null;
    
    public TabViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public TabViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.tab_viewpager_layout, this);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        animeLine = (ImageView) findViewById(R.id.iv_tab_anime_line);
        tabsLayout = (LinearLayout) findViewById(R.id.layout_tabs);
        lineLayout = (LinearLayout) findViewById(R.id.layout_line);
        
        // Parsing styles tabsLayout, animeLine and lineLayout, so it must follow the inflate and
        // findViewById calls above.
        TypedArray tab = context.obtainStyledAttributes(attrs, AttrIds.Styleable.TabViewPager, defStyleAttr, 0);
        parseAttributes(context, tab);
        tab.recycle();
        
        // Tabs start hidden and stay so until updateTabs finds more than one page.
        initTabs();
        addPageChangeListener();
    }
    
    private int tabTextSize;
    private int lineHeight, unselectedTextColor, selectedTextColor, tabBackground, lineColor;
    private void parseAttributes(Context context, TypedArray typedArray) {
        int defaultHeight = (int) context.getResources().getDimension(R.dimen.tag_view_pager_tag_height);
        
        lineHeight = typedArray.getDimensionPixelSize(6, defaultHeight);
        tabTextSize = typedArray.getColor(4, 15);
        
        int defaultNotSelectedColor = context.getResources().getColor(R.color.tab_text_color_not_select);
        unselectedTextColor = typedArray.getColor(5, defaultNotSelectedColor);
        
        int defaultSelectedColor = context.getResources().getColor(R.color.tab_text_color_selected);
        selectedTextColor = typedArray.getColor(3, defaultSelectedColor);
        
        int defaultColor = context.getResources().getColor(R.color.tag_tab_background);
        tabBackground = typedArray.getColor(0, defaultColor);
    
        int default4Color = context.getResources().getColor(R.color.white);
        lineColor = typedArray.getColor(1, default4Color);
    
        int default3Color = context.getResources().getColor(R.color.tag_tab_background);
        int lBgColor = typedArray.getColor(2, default3Color);
        
        AppLogger.logTrace("mirror_zh", "TabViewPager:parseTypeArray:87:mTabTextSize=" + this.tabTextSize);
        
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, lineHeight);
        tabsLayout.setLayoutParams(params);
        tabsLayout.setBackgroundColor(tabBackground);
        animeLine.setBackgroundColor(lineColor);
        lineLayout.setBackgroundColor(lBgColor);
        
    }
    
    private void initTabs() {
        tabViews = new LinkedList<>();
        tabsLayout.setVisibility(GONE);
        indicator = new LineIndicator();
        indicator.updateLineWidth();
    }
    
    private void addPageChangeListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                indicator.moveLine(position, positionOffset);
            }
            
            @Override
            public void onPageScrollStateChanged(int state) {
            }
            
            @Override
            public void onPageSelected(int position) {
                AppLogger.logVerbose("debugTest", "TabViewPager, onPageSelected, " + currentIndex + " -> " + position);
                // Re-selecting the current page neither recolours the tabs nor notifies the
                // listener.
                if (position == currentIndex) {
                    return;
                }
                performTabChanged(currentIndex, position);
                currentIndex = position;
                if (pageSelectedListener != null) {
                    pageSelectedListener.onPageSelected(currentIndex);
                }
            }
        });
    }
    
    public void setOnPageSelectedInterface(OnPageSelectedListener listener) {
        pageSelectedListener = listener;
    }
    
    /**
     * Tabs are rebuilt without titles; call updateTabs with titles afterwards.
     */
    public void setAdapter(PagerAdapter adapter) {
        viewPager.setAdapter(adapter);
        updateTabs(null);
    }
    
    public int getCurrentItem() {
        return currentIndex;
    }
    
    public void hideTabs() {
        tabsLayout.setVisibility(GONE);
        animeLine.setVisibility(GONE);
    }
    
    /**
     * Tab views are recreated only when the page count changes, and then the selection resets to
     * page 0. Titles are applied only if their count equals the tab count; otherwise they are
     * ignored. The strip is shown only for two or more pages.
     */
    public void updateTabs(List<String> tagTitles) {
        PagerAdapter adapter = viewPager.getAdapter();
        int size = (adapter == null) ? 0 : adapter.getCount();
        
        if (tabViews.size() != size) {
            boolean checkFirst = size > 1;
            tabsLayout.setVisibility(!checkFirst? GONE : VISIBLE);
            
            for (View view : tabViews) {
                tabsLayout.removeView(view);
            }
            tabViews.clear();
            
            for (int i=0; i<size; i++) {
                NotReadBadgeView tabView = new NotReadBadgeView(getContext());
                tabView.setTextSize(tabTextSize);
                tabView.setTextColorByColorRes(unselectedTextColor);
                
                tabView.setOnClickListener(this);
                // Weight 1 with each tab splits the strip width equally between the tabs.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                tabsLayout.addView(tabView, params);
                tabViews.add(tabView);
            }
            indicator.updateLineWidth();
            
            if (adapter != null) {
                // ViewPager does not report a page that is already current, so page 0 is
                // highlighted directly in that case.
                if (viewPager.getCurrentItem() == 0) {
                    performTabChanged(-1, 0);
                } else {
                    setCurrentItem(0);
                }
                // Assigned here as well, because the branch above that highlights directly never
                // goes through onPageSelected.
                currentIndex = 0;
            }
        }
        
        if (tagTitles != null && tagTitles.size() == tabViews.size()) {
            for(int i=0; i<tagTitles.size(); i++) {
                NotReadBadgeView bv = tabViews.get(i);
                bv.setText(tagTitles.get(i));
            }
        }
        
    }
    
    public void setCurrentItem(int pos) {
        setCurrentItemSmooth(pos, true);
    }
    
    public void setCurrentItemSmooth(int pos, boolean smoothScroll) {
        viewPager.setCurrentItem(pos, smoothScroll);
    }
    
    public void setTabNotReadNum(int childIndex, int num) {
        // An index outside 0..tab count - 1 throws IndexOutOfBoundsException; the null check does
        // not cover that.
        NotReadBadgeView bv = tabViews.get(childIndex);
        if (bv != null) {
            bv.setNotReadNum(num);
        }
    }
    
    /**
     * An out-of-range index, including -1, is skipped. It also makes the line visible again after
     * hideTabs.
     */
    private void performTabChanged(int last, int current) {
        AppLogger.logFatal("crm~", "TabViewPager,performTabChanged, " + last + " , " + current);
        
        if (last >= 0 && last < tabViews.size()) {
            NotReadBadgeView lastView = tabViews.get(last);
            lastView.setTextColorByColorRes(unselectedTextColor);
        }
        if (current >= 0 && current < tabViews.size()) {
            NotReadBadgeView currentView = tabViews.get(current);
            currentView.setTextColorByColorRes(selectedTextColor);
        }
        animeLine.setVisibility(VISIBLE);
    }
    
    @Override
    public void onClick(View v) {
        // Only the tab views created in updateTabs register this listener, so any other view is
        // ignored.
        int index = tabViews.indexOf(v);
        if (index < 0 || index >= tabViews.size()) {
            return;
        }
        setCurrentItem(index);
    }
}
