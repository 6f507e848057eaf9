/*
 * Shows a group's members in a RecyclerView for picking, backed by the shared SelectMemberFG.
 * newInstance attaches the activity, stores the FG and builds the view. onCreateView creates the
 * adapter and registers listeners under key 5, the same key refreshByType uses, so refreshed data
 * and per-item updates reach the adapter. Item clicks go back to the FG, and onReleaseView drops
 * every reference.
 */
package com.selnotec.main.view.selectObject;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.SelectMemberActivity;
import com.selnotec.main.adapter.expandable.BaseExpandableAdapter;
import com.selnotec.main.adapter.member.TransponderMemberAdapter;
import com.selnotec.main.objmgr.SelectMemberFG;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.viewData.BaseViewData;
import com.selnotec.main.widget.ConfirmDialogs.DataChangeListener;

/**
 * 选择成员界面-从普通群里面
 */
public class SelectMemberFromNorGroupView extends BaseView {
    private SelectMemberActivity activity;

    private SelectMemberFG sMembersFG;

    private TransponderMemberAdapter adapter;

    public SelectMemberFromNorGroupView() {
        setLayoutRes(R.layout.act_select_member_from_normal_group);
    }

    public static SelectMemberFromNorGroupView newInstance(BaseActivity activity,
                                                          SelectMemberFG fg) {
        SelectMemberFromNorGroupView view = new SelectMemberFromNorGroupView();
        // activity and sMembersFG are set before inflateView, because onCreateView hands both to
        // the adapter.
        view.attachActivity(activity);
        view.sMembersFG = fg;
        view.inflateView();
        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
        // Throws ClassCastException if the activity is not a SelectMemberActivity.
        this.activity = (SelectMemberActivity)activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        RecyclerView rv = (RecyclerView)rootView.findViewById(R.id.selectNorGroupRv);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        // With no item animator, notifyDataSetChanged and updateItem redraw rows without change
        // animations.
        rv.setItemAnimator(null);

        adapter = new TransponderMemberAdapter(activity, sMembersFG);
        rv.setAdapter(adapter);

        bindListeners();

        return rootView;
    }

    @Override
    public void onResumeView() {
        // Key 5 data is fetched again only while the view is reusable. The redraw below runs
        // either way and needs onCreateView to have created the adapter.
        if (isReusable()) {
            sMembersFG.refreshByType((BaseActivity)activity, 5);
        }
        adapter.notifyDataSetChanged();
    }

    private void bindListeners() {
        sMembersFG.setListener(String.valueOf(5), new DataChangeListener() {
            @Override
            public void onDataChanged(boolean loadDataSuccess) {
                // loadDataSuccess is ignored, so the adapter reloads and redraws on failure as
                // well as on success.
                adapter.reload(false);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onItemChanged(int transType, int transResult, String results) {
                // Only the type and result are passed on; the results string is dropped.
                adapter.updateItem(transType, transResult);
            }
        });

        // listener 设置为 null
        adapter.setItemClickListener(new BaseExpandableAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View v, int layoutId, int position, Object obj) {
                // Clicked objects that are not BaseViewData are ignored.
                if (obj instanceof BaseViewData) {
                    sMembersFG.clickOneItem(activity, (BaseViewData)obj);
                }
            }

            @Override
            public boolean onItemLongClick(View v, int layoutId, int position, Object obj) {
                // Returning false leaves long clicks unconsumed.
                return false;
            }
        });
    }

    @Override
    public void onReleaseView() {
        super.onReleaseView();

        // The null check lets release run even if onCreateView never built the adapter. Afterwards
        // onResumeView and the listeners would meet null fields.
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
        activity = null;
        sMembersFG = null;
    }

}
