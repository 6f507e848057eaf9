/*
 * Tabbed container that hosts member pickers for normal groups, discussion groups and department
 * groups. It creates a tab only for the kinds SelectMemberFG allows. The ViewPagerAdapter gets the
 * tab keys and calls back into createView, with this class as the factory, to build each page.
 * memberFG is stored after attachActivity, so the tabs can be built only once create has returned
 * and onCreateView runs.
 */
package com.selnotec.main.view.selectObject;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.SelectMemberActivity;
import com.selnotec.main.adapter.ViewPagerAdapter;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objmgr.SelectMemberFG;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.widget.TabViewPager;

public class SelectMemberFromGroupView extends BaseView implements ViewPagerAdapter.ItemViewFactory
{
    private SelectMemberActivity selectActivity;
    private SelectMemberFG memberFG;
    private ViewPagerAdapter pagerAdapter = null;

    {
        setLayoutRes(R.layout.act_select_member_from_group);
    }

    public static SelectMemberFromGroupView create(BaseActivity activity, SelectMemberFG memberFG)
    {
        SelectMemberFromGroupView view = new SelectMemberFromGroupView();
        view.attachActivity(activity);
        view.memberFG = memberFG;
        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity)
    {
        super.attachActivity(activity);
        selectActivity = (SelectMemberActivity)activity;
    }

    @Override
    public View onCreateView( LayoutInflater inflater,
                              ViewGroup container,
                              Bundle savedInstanceState)
    {
        super.onCreateView(inflater,container,savedInstanceState);
        // 获取标题项控件
        TabViewPager tabViewPager= (TabViewPager)rootView.findViewById(R.id.tabViewPager);
        // Tab keys become the pager's data, and the values become the tab titles.
        HashList<Integer, String> tabs = buildTabs();
        pagerAdapter = new ViewPagerAdapter();
        pagerAdapter.setData(tabs.keys(), this);
        tabViewPager.setAdapter(pagerAdapter);
        tabViewPager.updateTabs(tabs.values());
        // With zero or one tab the tab strip is hidden.
        if(tabs.size() <= 1)
        {
            tabViewPager.hideTabs();
        }
        return  rootView;
    }

    private HashList<Integer, String> buildTabs()
    {
        // Keys are added in the order 0, 1, 2. For example, if only discussion and department
        // groups are allowed, the keys are [1, 2] and two tabs show.
        HashList<Integer, String> tabs = new HashList<>();
        if(memberFG.canSelectNorGroup())
        {
            tabs.putLast(0,
                    activity.getStringRes(R.string.normal_group));
        }
        if(memberFG.canSelectDisGroup())
        {
            tabs.putLast(1,
                    activity.getStringRes(R.string.discuss_group));
        }
        if(memberFG.canSelectGroup())
        {
            tabs.putLast(2,
                    activity.getStringRes(R.string.department_group));
        }
        return tabs;
    }

    @Override
    public BaseView createView(int position, Object tabName)
    {
        // Pages are chosen by their tab key, not by position. So with keys [1, 2], position 0
        // builds the discussion-group view.
        switch((Integer)tabName)
        {
            case 0:
                return SelectMemberFromNorGroupView.newInstance(selectActivity, memberFG);
            case 1:
                return SelectMemberFromDisGroupView.create(selectActivity, memberFG);
            case 2:
                return SelectMemberFromCoGroupView.create(selectActivity, memberFG);
            // Any other key gets a plain view with the transparent layout.
            default:
                return create(activity, R.layout.act_transparent);
        }
    }

    @Override
    public void onReleaseView()
    {
        super.onReleaseView();
        // Child page views are released through the pager adapter before the shared references are
        // dropped.
        if(pagerAdapter != null)
        {
            pagerAdapter.releaseViews();
            pagerAdapter = null;
        }
        memberFG = null;
        selectActivity = null;
    }
}
