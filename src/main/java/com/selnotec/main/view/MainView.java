package com.selnotec.main.view;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.widget.CCViewPager;
import com.selnotec.main.widget.OnValueChangedListener2;
import com.selnotec.main.widget.bar.MainFootBar;
import com.selnotec.main.widget.menu.expandmenu.MainMenu;
import com.yun.qiao.iminc.R;

/**
 * The main screen's page: the recent chats, contacts, apps and "my" tabs in a pager, switched by
 * MainFootBar, under a title bar whose "+" opens MainMenu.
 */
public class MainView extends BaseView implements OnValueChangedListener2 {

    private BaseView[] pages;
    private CCViewPager pager;
    private MainFootBar footBar;
    private TextView title;
    private ImageView addDot;
    private final boolean[] redDots = new boolean[4];
    private int currentPage = 0;

    public MainView() {
        setLayoutRes(R.layout.main_page);
    }

    public static MainView create(BaseActivity activity) {
        MainView view = new MainView();
        view.attachActivity(activity);
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        boolean created = rootView != null;
        super.onCreateView(inflater, container, savedInstanceState);
        if (created) {
            return rootView;
        }
        pages = new BaseView[]{VpRecChatView.newInstance(activity), VpContactView.newInstance(activity),
                VpAppView.newInstance(activity), VpMyView.newInstance(activity)};
        title = (TextView) rootView.findViewById(R.id.tv_main_title);
        addDot = (ImageView) rootView.findViewById(R.id.iv_main_add_dot);
        final View add = rootView.findViewById(R.id.iv_main_add);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainMenu.create(activity, add);
            }
        });
        pager = (CCViewPager) rootView.findViewById(R.id.vp_main);
        pager.setOffscreenPageLimit(pages.length);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup group, int position) {
                View page = pages[position].getView();
                if (page.getParent() == null) {
                    group.addView(page);
                }
                return page;
            }

            @Override
            public void destroyItem(ViewGroup group, int position, Object object) {
                group.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                footBar.select(position);
                showPage(position);
            }
        });
        footBar = new MainFootBar(rootView);
        footBar.setListener(this);
        showPage(currentPage);
        return rootView;
    }

    /** A foot bar tab was chosen. */
    @Override
    public void onValueChanged(int value) {
        selectPage(value);
    }

    /** The "my" tab held for five seconds opens the hidden settings page. */
    public void onMyTabLongPressed() {
        ActivitySwitcher.switchToConfigSetting(activity);
    }

    public void selectPage(int page) {
        if (page < 0 || page >= pages.length) {
            return;
        }
        footBar.select(page);
        pager.setCurrentItem(page, false);
        showPage(page);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    private void showPage(int page) {
        currentPage = page;
        title.setText(footBar == null ? activity.getStringRes(R.string.app_name) : tabName(page));
        pages[page].onResumeView();
    }

    private String tabName(int page) {
        View tab = footBar.getTabView(page);
        TextView label = tab == null ? null : (TextView) ((ViewGroup) tab).getChildAt(0);
        return label == null ? activity.getStringRes(R.string.app_name) : label.getText().toString();
    }

    /** Marks one of the "+" menu's items as new; the dot shows while any is marked. */
    public void setRedDotVisible(int item, boolean visible) {
        redDots[item] = visible;
        boolean any = false;
        for (boolean dot : redDots) {
            any |= dot;
        }
        addDot.setVisibility(any ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResumeView() {
        if (pages != null) {
            pages[currentPage].onResumeView();
        }
    }
}
