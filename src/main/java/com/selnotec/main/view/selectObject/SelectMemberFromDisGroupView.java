/*
 * Lists discussion groups for member selection, backed by the shared SelectMemberFG. Type key 6 is
 * used for the adapter, refreshes, the data listener and item clicks. create attaches the
 * activity, then stores memberFG, then inflates, because onCreateView needs both selectActivity
 * and memberFG to build the adapter. Unlike the co-group view, tapped positions go to memberFG
 * unchanged.
 */
package com.selnotec.main.view.selectObject;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.SelectMemberActivity;
import com.selnotec.main.adapter.member.MemberListAdapter;
import com.selnotec.main.objmgr.SelectMemberFG;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.widget.ConfirmDialogs;

public class SelectMemberFromDisGroupView extends BaseView {
    private SelectMemberActivity selectActivity;

    private ListView listView = null;

    private SelectMemberFG memberFG;
    private MemberListAdapter adapter;

    {
        // The instance initializer sets the layout before create calls inflateView.
        setLayoutRes(R.layout.act_select_member_from_discuss_group);
    }

    public static SelectMemberFromDisGroupView create(BaseActivity activity, SelectMemberFG memberFG) {
        SelectMemberFromDisGroupView view = new SelectMemberFromDisGroupView();
        view.attachActivity(activity);
        // Must precede inflateView, because onCreateView hands memberFG to the adapter.
        view.memberFG = memberFG;
        view.inflateView();
        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
        selectActivity = (SelectMemberActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        listView = (ListView) rootView.findViewById(R.id.selectDisGroupLv);
        adapter = new MemberListAdapter(selectActivity, 6, memberFG);
        listView.setAdapter(adapter);
        bindListeners();
        return rootView;
    }

    @Override
    public void onResumeView() {
        // Reloads type 6 data only when the view is reusable. The list is redrawn every time.
        if (isReusable()) {
            memberFG.refreshByType((BaseActivity) selectActivity, 6);
        }
        adapter.notifyDataSetChanged();
    }

    private void bindListeners()
    {
        // The key "6" matches the type given to the adapter, refreshByType and clickItem. Search
        // text from memberFG filters the adapter through searchMember.
        memberFG.setListener(String.valueOf(6),
                new ConfirmDialogs.DataChangeListener() {
                    @Override
                    public void onDataChanged(boolean deleted) {
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onItemChanged(int position, int change, String searchString) {
                        adapter.searchMember(searchString);
                    }
                });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The raw ListView position is passed straight through, with no visible-to-data
                // mapping.
                memberFG.clickItem(selectActivity, 6, position);
            }
        });

    }

    @Override
    public void onReleaseView() {
        super.onReleaseView();
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
        memberFG = null;
        selectActivity = null;
    }
}
