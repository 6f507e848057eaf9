/*
 * Shows the user's appeal records for one enterprise, backed by an AppealsMgr session passed in at
 * creation. On each resume the session is asked for the list; if it starts a request, the loading
 * overlay is shown. A command 44 message with sub-command 6 for the same enterprise and user hides
 * the overlay. The session's "0/" listener redraws the list and shows the empty view when there
 * are no items. Tapping a record opens its detail.
 */
package com.selnotec.main.view.attendance;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.adapter.ItemClickRecyclerAdapter;
import com.selnotec.main.adapter.attendance.AppealAdapter;
import com.selnotec.main.core.CmdListener;
import com.selnotec.main.objmgr.attendance.AppealsMgr;
import com.selnotec.main.processPM.AttendancePM;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.viewData.AttendanceRecordData;
import com.selnotec.main.widget.ConfirmDialogs.DataChangeListener;

public class AttendanceMyAppealsView extends BaseView {

    private RelativeLayout loadingLayout = null;
    private RelativeLayout noDataLayout;
    private AppealAdapter adapter;
    private AppealsMgr session;

    public AttendanceMyAppealsView() {
        super();
        setLayoutRes(R.layout.act_attendance_my_appeals);
    }

    public static AttendanceMyAppealsView create(
            BaseActivity activity, AppealsMgr session) {
        AttendanceMyAppealsView view = new AttendanceMyAppealsView();
        // Must be set before attachActivity, which builds the adapter from session; the other
        // order would dereference a null session.
        view.session = session;
        view.attachActivity(activity);
        view.inflateView();
        return view;
    }

    @Override
    public void attachActivity(BaseActivity acy) {
        super.attachActivity(acy);
        // The adapter is built over session.getAllRecords() for the session's enterprise.
        adapter = new AppealAdapter(activity, session.getEnterpriseId(),
                session.getAllRecords());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        RecyclerView lv = (RecyclerView)rootView.findViewById(R.id.my_appeals_lv);
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.loading_rl);
        noDataLayout = (RelativeLayout) rootView.findViewById(R.id.appealsNoDataRl);
        lv.setLayoutManager(new LinearLayoutManager(activity));
        lv.setAdapter(adapter);
        bindCallbacks();
        return rootView;
    }

    private void bindCallbacks() {
        session.setListener("0/", new DataChangeListener() {
            @Override
            public void onDataChanged(boolean succeed) {
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                    // The empty view follows the adapter's item count after each redraw: shown at
                    // zero, hidden otherwise.
                    noDataLayout.setVisibility(
                            adapter.getItemCount() > 0 ?
                                    View.GONE : View.VISIBLE);
                }
            }
            @Override
            public void onItemChanged(int start, int end, String data) {
            }
        });
        adapter.setItemClickListener(new ItemClickRecyclerAdapter.
                ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                AttendanceRecordData record = adapter.getDataItem(position);
                // A position with no record does nothing.
                if(record == null) {
                    return;
                }
                ActivitySwitcher.switchToAttendanceAppealsDetail(activity,
                        session.getEnterpriseId(), record.getRecordName(),
                        record.getItemId());
            }
            @Override
            public void onItemLongClick(View v, int position) {
            }
        });
    }

    @Override
    public void onResumeView() {
        // The overlay and empty view change only when requestAppealsList returns true. When it
        // returns false, both stay as they were.
        if(session.requestAppealsList(activity)) {
            setLoading(true);
            noDataLayout.setVisibility(View.GONE);
        }
    }

    private void setLoading(boolean loading) {
        loadingLayout.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void registerCallbacks() {
        // Listens for command 44 replies; several sub-commands may share it, so the sub-command is
        // filtered below.
        registerHandler(44,
                new CmdListener() {
                    @Override
                    public void onMessage(Message msg) {
                        AttendancePM pm = AttendancePM.
                                fromBundle(msg.getData());
                        // Only sub-command 6 ends the loading state.
                        if(pm.getSubCMD() != 6) {
                            return;
                        }
                        // Ignores replies whose cmd15 and cmd3 fields do not match this session's
                        // enterprise and user ids.
                        if(session.getEnterpriseId() != pm.getCmd15() ||
                                session.getUserId() != pm.getCmd3()) {
                            return;
                        }
                        // Only hides the overlay; the list itself is redrawn through the session
                        // listener.
                        setLoading(false);
                    }
                });
    }
}
