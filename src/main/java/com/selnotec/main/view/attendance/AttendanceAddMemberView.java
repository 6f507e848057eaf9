/*
 * Lists the members of the attendance rule being edited and lets the user add or remove them.
 * attachActivity must run first, as newInstance ensures, because it creates the SelectedListMgr
 * and the MemberAdapter built over that manager's item map. onCreateView then wires the
 * RecyclerView and calls initData, which reads the rule id and member list from the attendance
 * manager. On each resume the manager reloads from that member list, so deletions, and members
 * chosen on the selection screen, show up after returning.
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
import com.selnotec.main.activity.attendance.AttendanceAddMemberActivity;
import com.selnotec.main.adapter.attendance.MemberAdapter;
import com.selnotec.main.objects.attendance.AttendanceRuleData;
import com.selnotec.main.objmgr.attendance.SelectedListMgr;
import com.selnotec.main.serialization.selectMember.AttendanceAddMemberItem;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.widget.ConfirmDialogs.DataChangeListener;

import java.util.List;

//使用该view的actity :AttendanceAddMemberActivity
public class AttendanceAddMemberView extends BaseView{
    private AttendanceAddMemberActivity activity70;
    private MemberAdapter memberAdapter;
    /**
     * Owns the item map the adapter renders and the current position; the adapter is refreshed
     * only through the listener set in initData.
     */
    private SelectedListMgr memberManager;

    private TextView addMemberTv;
    private List<String> memberList;
    private int ruleId;

    public static AttendanceAddMemberView newInstance(BaseActivity theActivity) {
        AttendanceAddMemberView view = new AttendanceAddMemberView();
        view.attachActivity(theActivity);
        return view;
    }

    public AttendanceAddMemberView() {
        this.setLayoutRes(R.layout.act_attendance_add_member);
    }

    @Override
    public void attachActivity(BaseActivity theActivity) {
        super.attachActivity(theActivity);
        this.activity70 = (AttendanceAddMemberActivity) theActivity;
        memberManager = new SelectedListMgr();
        memberManager.registerListeners(activity70);

        memberAdapter = new MemberAdapter(activity70, memberManager.getItemMap());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        super.onCreateView(inflater, container, savedState);

        addMemberTv = (TextView) rootView.findViewById(R.id.tv_add_member);

        RecyclerView rv = (RecyclerView) rootView.findViewById(R.id.rv_content);
        LinearLayoutManager llm = new LinearLayoutManager(activity70);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rv.setLayoutManager(llm);
        // With the animator removed, the full notifyDataSetChanged refreshes redraw at once with
        // no item animations.
        rv.setItemAnimator(null);
        rv.setAdapter(memberAdapter);
        // Must run after addMemberTv has been looked up, because initData sets its text and click
        // listener.
        initData();
        return rootView;
    }

    private void initData() {
        AttendanceRuleData attendanceRuleData = activity70.getMainApp().getAttendanceMgr().getRuleData();
        ruleId = attendanceRuleData.getRuleId();
        memberList = attendanceRuleData.getMemberList();

        addMemberTv.setText(R.string.attendance_add_member);
        addMemberTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the manager's current position, the rule id and the ids already selected
                // to the selection screen.
                ActivitySwitcher.switchToSelectMember(activity70,
                        new AttendanceAddMemberItem(memberManager.getPosition(), ruleId, memberManager.getItemIds()));
            }
        });
        memberAdapter.setItemClickListener(new MemberAdapter.MemberClickListener() {
            @Override
            public void onMemberDelete(String userId) {
                // The id is removed from both the member list and the manager; the next reload in
                // onResumeView rebuilds from memberList.
                memberList.remove(userId);
                memberManager.onMemberDelete(userId);
            }
        });

        // Every data change redraws the whole list; per-item changes are ignored.
        memberManager.setListener("1/", new DataChangeListener() {
            @Override
            public void onDataChanged(boolean full) {
                if(memberAdapter != null) {
                    memberAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onItemChanged(int start, int count, String name) {

            }
        });
    }

    @Override
    public void onResumeView() {
        super.onResumeView();
        // memberList is set in initData, so this relies on onCreateView having run before the
        // first resume.
        memberManager.reload(memberList);
    }

    /**
     * Sets the position in the manager and in the adapter; the adapter may be absent if no
     * activity has been attached.
     */
    public void getHeadLoader(int position) {
        memberManager.setPosition(position);
        if(memberAdapter != null){
            memberAdapter.setSelectedPosition(position);
        }
    }

    @Override
    public boolean handleKey(int key) {
        // Matches a key only when it equals the manager's current position.
        return memberManager.getPosition() == key;
    }
}
