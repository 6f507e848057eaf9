/*
 * Builds the emoticon picker view: a horizontal tab strip and a ViewPager of emoticon fragments,
 * one per page type, plus delete and custom emoticon buttons. Tabs and pages are kept in step
 * through selectTab, which both tab taps and page changes call. Fragments report picks through
 * dispatchEmoticonView and dispatchEmoticonPick, while the buttons and tab changes go to the
 * single EmoticonActionListener; every outgoing call is dropped while no listener is set. release
 * clears the shared BitmapCache and drops the activity.
 */
package com.selnotec.main.widget.emoticon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.objmgr.list.GuideBubbleManager;
import com.selnotec.main.widget.emoticon.listener.EmoticonActionListener;
import com.selnotec.main.widget.emoticon.listener.EmoticonItemListener;

import java.util.ArrayList;

/**
 * 表情选择面板
 */
public class EmoticonPanel {

    private BaseActivity activity;
    private ViewPager pager;
    private View rootView;
    /**
     * Per panel, so each tab strip shows the count of its own page types.
     */
    private int tabCount = 1;
    private int initialIndex;
    private TabAdapter tabAdapter;
    private EmoticonActionListener listener;
    /**
     * Page type per position: 0 face grid, 1 emoji, 2 custom; shared with the pager adapter and
     * the tab holders.
     */
    private ArrayList<Integer> pageTypes;

    public EmoticonPanel(BaseActivity activity, int initialIndex, ArrayList<Integer> pageTypes) {
        this.activity = activity;
        // A missing or empty list becomes a single face-grid page, so the panel always has at
        // least one tab.
        if (pageTypes == null || pageTypes.size() == 0) {
            this.pageTypes = new ArrayList<>();
            this.pageTypes.add(0);
        } else {
            this.pageTypes = pageTypes;
        }
        if (initialIndex > this.pageTypes.size()) {
            initialIndex = 0;
        }
        this.initialIndex = initialIndex;
        tabCount = this.pageTypes.size();
        // initView runs inside the constructor, before any setListener call, so callbacks fired
        // while the view is being built reach no listener.
        initView();
    }

    public View getView() {
        return rootView;
    }

    @SuppressLint("InflateParams")
    private void initView() {
        rootView = LayoutInflater.from(activity).inflate(R.layout.layout_emoticon_base, null);
        View delete = rootView.findViewById(R.id.icon_delete);
        View customEmoticon = rootView.findViewById(R.id.rl_image);
        View unreadDot = rootView.findViewById(R.id.iv_red_dot);
        GuideBubbleManager enterpriseStore = activity.getMainApp().getGuideBubbleManager();
        // The red dot shows while the guide for this key is still pending; the custom emoticon
        // button marks it shown on click when a listener is set.
        unreadDot.setVisibility(enterpriseStore.isNeedShowGuide(activity, "6/") ? View.VISIBLE : View.GONE);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEmoticonClick(v);
                }
            }
        });
        customEmoticon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEmoticonLongClick(v);
                    enterpriseStore.setShownGuideBubble(activity, "6/");
                }
            }
        });
        /*
         * 构造表情分类 Tabs
         * */
        RecyclerView tabRecycler = (RecyclerView) rootView.findViewById(R.id.recycler_emotion_base);
        LinearLayoutManager tabLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        tabRecycler.setLayoutManager(tabLayoutManager);
        tabRecycler.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.HORIZONTAL));
        // The tab adapter shares the layout manager so setSelectedIndex can reach the tab views
        // already laid out.
        tabAdapter = new TabAdapter(activity, tabLayoutManager);
        tabRecycler.setAdapter(tabAdapter);
        tabAdapter.setItemListener(new EmoticonItemListener() {
            @Override
            public void onItemClick(View clicked, int position) {
                // selectTab moves the pager, so onPageSelected reports the tab when the page changes;
                // here it is reported only when the page stays the same.
                boolean changed = position != pager.getCurrentItem();
                selectTab(position);
                if (listener != null && !changed) {
                    listener.onTabSelected(position);
                }
            }
        });
        /*
         * 初始化选中项为第一项
         * */
        tabAdapter.setSelectedIndex(0);
        /*
         * 设置 ViewPager
         * */
        EmoticonPagerAdapter adapter = new EmoticonPagerAdapter(activity, this, pageTypes);
        pager = (ViewPager) rootView.findViewById(R.id.vp_emoticon);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab highlight in step with swipes; the nested setCurrentItem targets
                // the page already shown.
                selectTab(position);
                if (listener != null) {
                    listener.onTabSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Called last so that the page-change listener is already attached; the highlight starts
        // at tab 0 and moves to initialIndex through onPageSelected when the two differ.
        pager.setCurrentItem(initialIndex);
    }

    /**
     * 切换至指定子面板，如修改 tab 的选中状态、切换至指定 page 等
     *
     *          @param index 欲切换至的子面板索引
     * */
    private void selectTab(int index) {
        // Visible tabs are updated first; onPageSelected does not fire again when index is already
        // the current page.
        tabAdapter.setSelectedIndex(index);
        pager.setCurrentItem(index);
    }

    /**
     * 处理表情选中和松手事件
     *
     *          @param imgName 文件名
     *          @param x,y 表情项在窗口中的位置
     *          @param isPress 是否为按下事件
     * */
    public void dispatchEmoticonPick(String imgName,
                                     int x, int y,
                                     boolean isPress) {
        // A press carries the item name and its point in the window; a release, sent from the
        // grid's touch listener, carries an empty name and 0, 0.
        if (listener != null) { listener.onStickerClick(imgName, x, y, isPress);}
    }

    public void dispatchEmoticonView(View clickView, int position, CharSequence stickChar, String faceName) {
        // stickChar is the span the fragment built for display, and faceName is the file name it
        // came from.
        if (listener != null) { listener.onEmoticonPicked(clickView, position, stickChar, faceName);}
    }

    /**
     * 设置监听器
     *
     *          @param actionListener 事件监听器
     * */
    public void setListener(EmoticonActionListener actionListener) {
        this.listener = actionListener;
    }

    /**
     * 释放持有的资源
     * */
    public void release() {
        // The cache is a process-wide singleton, so this empties it for every user, and bitmaps
        // are decoded again on next use.
        BitmapCache.getInstance().clear();
        activity = null;
        if (tabAdapter != null) {
            tabAdapter.release();
        }
    }

    /**
     * Tab RecyclerView 的适配器
     * */
    class TabAdapter extends RecyclerView.Adapter {

        int selectedIndex;      //  选中项索引
        Context context;        //  Context
        LinearLayoutManager layoutManager;          //  RecyclerView 的 LayoutManager
        EmoticonItemListener itemListener;          //  Item 点击监听器

        /**
         * 构造方法
         *
         *          @param activity Activity
         *          @param layoutManager LayoutManager
         * */
        TabAdapter(BaseActivity activity, LinearLayoutManager layoutManager) {
            context = activity;
            this.layoutManager = layoutManager;
            selectedIndex = 0;
        }

        /**
         * 创建 Tab 的 ViewHolder
         *
         *          @param parent 父布局
         * */
        public TabHolder createHolder(ViewGroup parent, int viewType) {
            View itemView =
                    LayoutInflater.from(context).inflate(R.layout.item_emoticon_main, parent, false);
            return new TabHolder(itemView);
        }

        /**
         * onBindViewHolder 抽象
         *
         *          @param holder ViewHolder
         *          @param position 绑定在的位置
         * */
        public void bindHolder(final TabHolder holder, @SuppressLint("RecyclerView") final int position) {
            // The click listener captures this bind's position and forwards it to the panel's item
            // listener, which moves the pager.
            holder.bindTab(context, position, selectedIndex);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemListener != null) {
                        itemListener.onItemClick(v, position);
                    }
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
            bindHolder((TabHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            // Reads the panel's tabCount, one tab per page type.
            return tabCount;
        }

        /**
         * 修改当前选中项
         *
         *          @param index 欲选中的tab索引
         * */
        void setSelectedIndex(int index) {
            selectedIndex = index;
            // Only views the layout manager currently holds are updated; tabs bound later take
            // their state from selectedIndex in bindTab.
            int count = layoutManager.getItemCount();
            for (int i = 0; i <= count; ++i) {
                View view = layoutManager.findViewByPosition(i);
                if (view != null) {
                    view.setSelected(selectedIndex == i);
                }
            }
        }

        /**
         * 设置Item监听器
         *
         *          @param listener 监听器
         * */
        void setItemListener(EmoticonItemListener listener) {
            itemListener = listener;
        }

        /**
         * 释放持有的数据
         * */
        public void release() {
            context = null;
        }
    }

    /**
     * Tab ViewHolder
     * */
    class TabHolder extends RecyclerView.ViewHolder {

        String[] tabIcons = null;

        TabHolder(View itemView) {
            super(itemView);
            initIcons();
        }

        private void initIcons() {
            // One icon per known page type, in type order: face, emoji, custom. The last two paths
            // contain png_new_emoji, so BitmapCache scales them by 0.7.
            tabIcons = new String[]{"png_face/#01.png", "png_new_emoji/1f60a.png", "png_new_emoji/emoji_fav.png"};
        }

        void bindTab(Context context, int index, int selectedIndex) {
            // Selection is applied again on each bind because holders are reused across positions.
            itemView.setSelected(index == selectedIndex);
            ImageView icon = (ImageView)itemView.findViewById(R.id.iv_icon);
            icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            String path;
            switch (pageTypes.get(index)) {
                case 0:
                    path = tabIcons[0];
                    break;
                case 1:
                    path = tabIcons[1];
                    break;
                case 2:
                    path = tabIcons[2];
                    break;
                default:
                    path = tabIcons[0];
                    break;
            }
            Bitmap bitmap = BitmapCache.getInstance().loadBitmap(context, path);
            // A null bitmap from a failed decode clears the icon.
            icon.setImageBitmap(bitmap);
        }
    }
}
