/*
 * Shows friend groups in an expandable list whose group headers float while scrolling. Data comes
 * from the shared SelectMemberFG under type key 2. The adapter is built in attachActivity, and the
 * list, its wrapper adapter and the listeners are set up in onCreateView. Resuming loads group
 * data the first time and only redraws after that. Tapping a child row passes its group and child
 * indices to memberFG.
 */
package com.selnotec.main.view.selectObject;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.SelectMemberActivity;
import com.selnotec.main.adapter.member.ExpandableMemberAdapter;
import com.selnotec.main.objmgr.SelectMemberFG;
import com.selnotec.main.view.BaseView;
import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;
import com.selnotec.main.widget.ConfirmDialogs;

public class SelectMemberFromFriendSpView extends BaseView {
    private SelectMemberActivity selectActivity;

    private SelectMemberFG memberFG = null;
    private ExpandableMemberAdapter adapter;

    private FloatingGroupExpandableListView expandableListView = null;

    {
        setLayoutRes(R.layout.create_disgroup_from_friendsp);
    }

    public static SelectMemberFromFriendSpView create(BaseActivity activity, SelectMemberFG memberFG) {
        SelectMemberFromFriendSpView view = new SelectMemberFromFriendSpView();
        // memberFG is assigned before attachActivity because the override builds the adapter with
        // it.
        view.memberFG = memberFG;
        view.attachActivity(activity);
        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
        selectActivity = (SelectMemberActivity) activity;
        adapter = new ExpandableMemberAdapter(this.activity, memberFG);
    }

    @Override
    public View onCreateView( LayoutInflater inflater,
                              ViewGroup container,
                              Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);

        expandableListView = (FloatingGroupExpandableListView)rootView.findViewById(R.id.treeview);
        expandableListView.setGroupIndicator(null);//隐藏展开图标
        setupAdapter();
        bindListeners();
        return rootView;
    }

    @Override
    public void onResumeView()
    {
        // The first resume triggers a type 2 load, and later resumes just redraw.
        if(memberFG.hasGroupDataLoaded())
        {
            adapter.notifyDataSetChanged();
        }
        else
        {
            memberFG.refreshByType(activity, 2);
        }
    }

    private void setupAdapter()
    {
        // The floating-group list is given a WrapperExpandableListAdapter around the member
        // adapter, not the adapter itself.
        WrapperExpandableListAdapter wrapperAdapter =
                new WrapperExpandableListAdapter(adapter);
        expandableListView.setAdapter(wrapperAdapter);
        // The first group is opened when isAllCurrentDepartSelected is true. The data listener
        // repeats this check after each change.
        if(memberFG.isAllCurrentDepartSelected())
        {
            expandableListView.expandGroup(0);
        }
    }

    @Override
    public boolean handleKey(int keyCode)
    {
        return memberFG.isCurrentCompany(keyCode);
    }

    private void bindListeners()
    {
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Returning true marks the click as handled. The adapter is redrawn right away so
                // the selection mark updates.
                memberFG.clickContactGroupItem(selectActivity, groupPosition, childPosition);
                adapter.notifyDataSetChanged();
                return true;
            }
        });

        memberFG.setListener(String.valueOf(2),
                new ConfirmDialogs.DataChangeListener() {
                    @Override
                    public void onDataChanged(boolean deleted)
                    {
                        adapter.notifyDataSetChanged();
                        if(memberFG.isAllCurrentDepartSelected())
                        {
                            expandableListView.expandGroup(0);
                        }
                    }

                    // Search changes are ignored for this list.
                    @Override
                    public void onItemChanged(int position, int change, String searchString)
                    {

                    }
                });
    }

    @Override
    public void onReleaseView() {
        super.onReleaseView();
        if(memberFG != null)
        {
            // The key "2" listener is removed before memberFG is dropped.
            memberFG.removeListener(String.valueOf(2));
            memberFG = null;
        }
        if(adapter != null)
        {
            adapter.release();
            adapter = null;
        }
        expandableListView = null;
        selectActivity = null;
    }
}
