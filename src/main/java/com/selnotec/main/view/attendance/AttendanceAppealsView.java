package com.selnotec.main.view.attendance;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.adapter.ViewPagerAdapter;
import com.selnotec.main.misc.CollectionUtils;
import com.selnotec.main.objmgr.attendance.AppealsMgr;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.widget.TabViewPager;
import com.selnotec.main.widget.newDialog.CommonDialog;

import java.util.LinkedList;
import java.util.List;

/**
 * The appeals screen: the user's own appeals on the first tab, the appeals to process on the
 * second (AttendanceAppealsMgrView). The filter item of the toolbar filters the tab shown.
 */
public class AttendanceAppealsView extends BaseView implements ViewPagerAdapter.ItemViewFactory {
    private TabViewPager tabPager = null;
    private ViewPagerAdapter pagerAdapter = null;
    private AttendanceAppealsMgrView mgrView = null;
    private AppealsMgr dataManager;

    public AttendanceAppealsView() {
        super();
        setLayoutRes(R.layout.act_attendance_appeals);
    }

    public static AttendanceAppealsView create(BaseActivity activity) {
        AttendanceAppealsView view = new AttendanceAppealsView();
        view.attachActivity(activity);
        return view;
    }

    /** The appeals of this enterprise, seen by this user; must run before the view is shown. */
    public void initAppeals(int enterpriseId, int userId) {
        dataManager = new AppealsMgr(enterpriseId, userId);
        dataManager.registerListeners(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        tabPager = (TabViewPager) rootView.findViewById(R.id.appeals_tab);
        pagerAdapter = new ViewPagerAdapter();
        List<String> keys = new LinkedList<>();
        keys.add("0/");
        keys.add("1/");
        pagerAdapter.setData(keys, this);
        tabPager.setAdapter(pagerAdapter);
        tabPager.updateTabs(CollectionUtils.toList(
                activity.getStringRes(R.string.appeals), activity.getStringRes(R.string.appeals_mgr)));
        return rootView;
    }

    @Override
    public BaseView createView(int index, Object data) {
        switch (index) {
            case 0:
                return AttendanceMyAppealsView.create(activity, dataManager);
            case 1:
                mgrView = AttendanceAppealsMgrView.create(activity, dataManager);
                return mgrView;
            default:
                return create(activity, R.layout.act_transparent);
        }
    }

    @Override
    public void onResumeView() {
        if (pagerAdapter == null || tabPager == null) {
            return;
        }
        BaseView page = pagerAdapter.getViewAt(tabPager.getCurrentItem());
        if (page != null) {
            page.onResumeView();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.item_first) {
            return false;
        }
        final AttendanceFilterView filterView = AttendanceFilterView.create(activity);
        new CommonDialog.Builder(activity)
                .setCustomViewBottom(filterView)
                .setConfirmButton(new CommonDialog.ButtonClickListener() {
                    @Override
                    public boolean onClick(CommonDialog dialog) {
                        applyFilter(filterView.getStatusCode(), filterView.getTypeCode());
                        return true;
                    }
                }).show();
        return true;
    }

    /** My appeals filter by state and type; the lists to process by type. */
    private void applyFilter(int status, int type) {
        if (tabPager.getCurrentItem() == 0) {
            dataManager.notifyFilterChanged(activity, status, type);
        } else if (mgrView != null) {
            dataManager.notifyProcessFilterChanged(activity, mgrView.isProcessedTab(), type);
        }
    }

    @Override
    public void onReleaseView() {
        if (dataManager != null) {
            dataManager.release();
        }
        super.onReleaseView();
    }
}
