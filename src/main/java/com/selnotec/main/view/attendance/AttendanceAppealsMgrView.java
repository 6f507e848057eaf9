/*
 * Hosts the appeals screen as a two-tab pager. Page 0 lists appeals not yet processed and page 1
 * the processed ones, both built as AttendanceAppealsNotProcessedView over the same AppealsMgr.
 * Resume is passed on only to the page currently shown, and sub-command 7 replies go through the
 * manager to set the pending count on the first tab.
 */
package com.selnotec.main.view.attendance;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.adapter.ViewPagerAdapter;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.CollectionUtils;
import com.selnotec.main.objmgr.attendance.AppealsMgr;
import com.selnotec.main.processPM.AttendancePM;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.widget.TabViewPager;

import java.util.LinkedList;
import java.util.List;

public class AttendanceAppealsMgrView extends BaseView implements ViewPagerAdapter.ItemViewFactory {
    private TabViewPager tabPager = null;
    private ViewPagerAdapter pagerAdapter = null;
    private AppealsMgr dataManager;

    public AttendanceAppealsMgrView() {
        super();
        setLayoutRes(R.layout.act_attendance_appeals_mgr);
    }

    /**
     * The manager is assigned before attaching and inflating, because the pages built by
     * createView read it as soon as they are attached.
     */
    public static AttendanceAppealsMgrView create(BaseActivity activity, AppealsMgr dataManager) {
        AttendanceAppealsMgrView view = new AttendanceAppealsMgrView();
        view.dataManager = dataManager;
        view.attachActivity(activity);
        view.inflateView();
        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
    }

    private void initEmpty() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        tabPager = (TabViewPager) rootView.findViewById(R.id.appeals_mgr_tab);

        pagerAdapter = new ViewPagerAdapter();
        // The adapter gets two entries and this view as its page factory; createView handles
        // indexes 0 and 1.
        pagerAdapter.setData(createTabTitles(), this);

        AppLogger.logFatal("debugTest", "AttendanceAppealsMgrView(onCreateView) : " + (tabPager == null));
        tabPager.setAdapter(pagerAdapter);
        // The visible tab labels come from string resources, in the same order as the pages.
        tabPager.updateTabs(CollectionUtils.toList(
                activity.getStringRes(R.string.not_processed), activity.getStringRes(R.string.processed)));
        initEmpty();
        return rootView;
    }

    private static List<String> createTabTitles() {
        List<String> list = new LinkedList<>();
        list.add("2/");
        list.add("1/");
        return list;
    }

    /**
     * Does nothing until the pager and adapter exist. Only the current page is resumed, so the
     * other tab's list is not requested here.
     */
    @Override
    public void onResumeView() {
        if (pagerAdapter == null || tabPager == null) {
            return;
        }
        int viewIndex = tabPager.getCurrentItem();
        BaseView targetView = pagerAdapter.getViewAt(viewIndex);
        if (targetView != null) {
            targetView.onResumeView();
        }
    }

    /**
     * Index 0 builds the unprocessed list and index 1 the processed one; any other index gets a
     * view with a transparent layout.
     */
    @Override
    public BaseView createView(int index, Object data) {
        switch (index) {
            case 0:
                return AttendanceAppealsNotProcessedView.create(activity, dataManager, false);
            case 1:
                return AttendanceAppealsNotProcessedView.create(activity, dataManager, true);
            default:
                return create(activity, R.layout.act_transparent);
        }
    }

    /**
     * True only when the pager exists and shows index 1.
     */
    public boolean isProcessedTab() {
        return tabPager != null && tabPager.getCurrentItem() == 1;
    }

    @Override
    protected void registerCallbacks() {
        registerHandler(44, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                AttendancePM response = AttendancePM.fromBundle(msg.getData());
                switch (response.getSubCMD()) {
                    case 7:
                        // The manager takes the reply and returns the pending count; a negative
                        // value leaves the tab badge unchanged.
                        int pending = dataManager.handleProcessAppeals(response);
                        if (pending >= 0) tabPager.setTabNotReadNum(0, pending);
                        break;
                }
            }
        });
    }
}
