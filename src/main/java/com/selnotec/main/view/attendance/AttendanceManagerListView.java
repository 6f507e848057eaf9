/*
 * Lists the managers of an attendance rule and opens a member picker to add more. A SelectionMgr
 * built from the rule's manager list holds the items and a selected position. The adapter reads
 * the model's item map and forwards clicks to it. The list redraws when the model reports a change
 * under the "1/" key, and again on each resume after the model reloads. The stored position is
 * also what handleKey tests against.
 */
package com.selnotec.main.view.attendance;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.attendance.AttendanceManagerListActivity;
import com.selnotec.main.adapter.attendance.MemberAdapter;
import com.selnotec.main.objects.attendance.AttendanceRuleData;
import com.selnotec.main.objmgr.attendance.SelectionMgr;
import com.selnotec.main.serialization.selectMember.AttendanceAddManagerItem;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.widget.ConfirmDialogs.DataChangeListener;

import java.util.List;

public class AttendanceManagerListView extends BaseView {

    private TextView addMemberText;
    private AttendanceManagerListActivity managerListActivity;
    private SelectionMgr model;
    private MemberAdapter adapter;

    public static AttendanceManagerListView create(BaseActivity baseActivity) {
        AttendanceManagerListView view = new AttendanceManagerListView();
        view.attachActivity(baseActivity);
        return view;
    }

    /** The enterprise whose rule is edited; the manager picker is opened for it. */
    public void getHeadLoader(int enterpriseId) {
        model.setPosition(enterpriseId);
    }

    public AttendanceManagerListView() {
        super();
        setLayoutRes(R.layout.act_attendance_add_member);
    }

    @Override
    public void attachActivity(BaseActivity baseActivity) {
        super.attachActivity(baseActivity);
        managerListActivity = (AttendanceManagerListActivity) baseActivity;
        // Built in attachActivity, so the model and adapter exist before onCreateView uses them.
        // Unlike the click handler below, this assumes rule data is present.
        List<String> managerList = managerListActivity.getMainApp().getAttendanceMgr().getRuleData().getManagerList();
        model = new SelectionMgr(managerList);
        model.registerListeners(managerListActivity);
        adapter = new MemberAdapter(managerListActivity, model.getItemMap());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        addMemberText = (TextView) rootView.findViewById(R.id.tv_add_member);
        RecyclerView contentList = (RecyclerView) rootView.findViewById(R.id.rv_content);
        addMemberText.setText(R.string.attendance_add_manager);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(managerListActivity);
        // 1 is LinearLayoutManager.VERTICAL.
        linearLayoutManager.setOrientation(1);
        contentList.setLayoutManager(linearLayoutManager);
        // No item animator, so full redraws from notifyDataSetChanged are not animated.
        contentList.setItemAnimator(null);
        contentList.setAdapter(adapter);
        bindListeners();
        return rootView;
    }

    private void bindListeners() {
        adapter.setItemClickListener(model);
        addMemberText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rule data is read again at click time. If it is null, a message is shown and the
                // picker is not opened.
                AttendanceRuleData ruleData = managerListActivity.getMainApp().getAttendanceMgr().getRuleData();
                if(ruleData == null) {
                    managerListActivity.showMessageRes(R.string.data_error_back_and_refresh);
                    return;
                }
                AttendanceAddManagerItem item = new AttendanceAddManagerItem(
                        model.getPosition(), ruleData.getCopyManagerList());
                ActivitySwitcher.switchToSelectMember(managerListActivity, item);
            }
        });

        model.setListener("1/", new DataChangeListener() {
            @Override
            public void onDataChanged(boolean succeed) {
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            @Override
            public void onItemChanged(int start, int end, String data) {
            }
        });
    }

    /**
     * Keeps the model position and the adapter's highlighted row in step; the adapter part is
     * skipped if there is no adapter.
     */
    public void selectPosition(int position) {
        model.setPosition(position);
        if(adapter != null) {
            adapter.setSelectedPosition(position);
        }
    }

    @Override
    public void onResumeView() {
        super.onResumeView();
        // Rebuilds the model from its source on every resume, then redraws the whole list.
        model.reload();
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean handleKey(int key) {
        // True only when key equals the stored position.
        return model.getPosition() == key;
    }
}
