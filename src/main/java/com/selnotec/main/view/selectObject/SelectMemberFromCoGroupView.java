/*
 * Lists co-groups for member selection. The list is backed by the shared SelectMemberFG, and type
 * key 7 is used for refreshing, for the data listener and for item clicks. create attaches the
 * activity before storing memberFG and inflating, because onCreateView needs both selectActivity
 * and memberFG to build the adapter. A tapped row is mapped from its visible index to the
 * adapter's own position before memberFG handles it.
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
import com.selnotec.main.adapter.member.CogroupListAdapter;
import com.selnotec.main.objmgr.SelectMemberFG;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.widget.ConfirmDialogs;

public class SelectMemberFromCoGroupView extends BaseView
{
    /**
     * Set by the cast in attachActivity. Any activity other than a SelectMemberActivity throws
     * ClassCastException there.
     */
    private SelectMemberActivity selectActivity;

    private ListView listView = null;

    private SelectMemberFG memberFG;
    private CogroupListAdapter adapter;

    {
        // The instance initializer sets the layout before create calls inflateView.
        setLayoutRes(R.layout.act_select_member_from_corp_group);
    }

    public static SelectMemberFromCoGroupView create(BaseActivity activity, SelectMemberFG memberFG)
    {
        SelectMemberFromCoGroupView view = new SelectMemberFromCoGroupView();
        view.attachActivity(activity);
        // memberFG must be assigned before inflateView, because onCreateView passes it to the
        // adapter.
        view.memberFG = memberFG;
        view.inflateView();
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
                              Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);

        listView = (ListView)rootView.findViewById(R.id.selectCoGroupLv);
        adapter = new CogroupListAdapter(selectActivity, memberFG);
        listView.setAdapter(adapter);
        bindListeners();
        return rootView;
    }

    @Override
    public void onResumeView()
    {
        // Data is reloaded only when the view is reusable. Otherwise the list is just redrawn.
        if(isReusable())
        {
            memberFG.refreshByType((BaseActivity)selectActivity, 7);
        }
        adapter.notifyDataSetChanged();
    }

    private void bindListeners()
    {
        // The listener key "7" matches the type passed to refreshByType and clickItem.
        // onDataChanged invalidates the cached count before notifying, so the adapter recounts its
        // rows.
        memberFG.setListener(String.valueOf(7),
                new ConfirmDialogs.DataChangeListener() {
                    @Override
                    public void onDataChanged(boolean deleted) {
                        adapter.invalidateCount();
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onItemChanged(int position, int change, String searchString) {
                        adapter.search(searchString);
                    }
                });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The ListView reports the visible row index, which search may change, so it is
                // converted first. Without this step a filtered list would select the wrong
                // member.
                position = adapter.getPositionOfVisible(position);
                memberFG.clickItem(selectActivity, 7, position);
            }
        });

    }

    @Override
    public void onReleaseView()
    {
        super.onReleaseView();
        if(adapter != null)
        {
            adapter.release();
            adapter = null;
        }
        memberFG = null;
        selectActivity = null;
    }

}
