/*
 * Shows one list of attendance appeals from AppealsMgr, either the pending or the processed ones
 * depending on the processed flag. The adapter is built in attachActivity from the manager's
 * records, so create sets the manager and the flag first. onCreateView wires the RecyclerView and
 * registers a change listener with the manager. Each resume asks the manager to request the list
 * and shows the loading layout when a request goes out; a sub-command 7 reply for this enterprise
 * and this list's flag hides it again. Tapping an item opens its detail screen.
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
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.objmgr.attendance.AppealsMgr;
import com.selnotec.main.processPM.AttendancePM;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.viewData.AttendanceRecordData;
import com.selnotec.main.widget.ConfirmDialogs;

public class AttendanceAppealsNotProcessedView extends BaseView {
    private RelativeLayout loadingLayout = null;
    private AppealsMgr dataManager;
    /** False for the appeals still to process, true for the processed ones. */
    private boolean processed;

    private AppealAdapter listAdapter;
    private RelativeLayout noDataLayout;

    public AttendanceAppealsNotProcessedView() {
        super();
        setLayoutRes(R.layout.act_attendance_appeals_not_processed);
    }

    /**
     * Returns a BaseView so the pager factory can use the result directly. dataManager must be
     * non-null, because attachActivity reads it at once.
     */
    public static BaseView create(BaseActivity activity, AppealsMgr dataManager, boolean processed) {
        AttendanceAppealsNotProcessedView view = new AttendanceAppealsNotProcessedView();
        view.dataManager = dataManager;
        view.processed = processed;
        view.attachActivity(activity);
        view.inflateView();
        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
        // The adapter shows the list returned by getRecords(processed).
        listAdapter = new AppealAdapter(activity, dataManager.getEnterpriseId(), dataManager.getRecords(processed));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        RecyclerView appealsListView = (RecyclerView) rootView.findViewById(R.id.not_processed_lv);
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.loading_rl);
        noDataLayout = (RelativeLayout) rootView.findViewById(R.id.appealsNoDataRl);

        // loadList runs only after noDataLayout is found, because its change listener shows or
        // hides that layout.
        appealsListView.setLayoutManager(new LinearLayoutManager(activity));
        appealsListView.setAdapter(listAdapter);
        loadList();

        return rootView;
    }

    private void loadList() {
        // Registered under the "2/" key ("1/" when processed). Each data change refreshes the list and shows the empty
        // layout only when there are no items.
        dataManager.setListener(processed ? "1/" : "2/", new ConfirmDialogs.DataChangeListener() {
            @Override
            public void onItemChanged(int contentType, int code, String message) {

            }

            @Override
            public void onDataChanged(boolean hasMore) {
                if(listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                    noDataLayout.setVisibility(listAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
                }
            }
        });

        listAdapter.setItemClickListener(new ItemClickRecyclerAdapter.ItemClickListener() {

            @Override
            public void onItemLongClick(View view, int position) {

            }

            // Items the adapter cannot return are ignored. Otherwise the detail screen gets the
            // enterprise id, the record's name and its item id.
            @Override
            public void onItemClick(View view, int position) {
                AttendanceRecordData recordData = listAdapter.getDataItem(position);
                if(recordData == null) return;
                ActivitySwitcher.switchToAttendanceAppealsDetail(activity, dataManager.getEnterpriseId(),
                        recordData.getRecordName(), recordData.getItemId());
            }
        });
    }

    @Override
    public void onResumeView() {
        super.onResumeView();

        // Loading is shown and the empty layout hidden only when the manager reports that it sent
        // a request; otherwise the current list stays as it is.
        if(dataManager.requestProcessList(activity, processed)) {
            showLoading(true);
            noDataLayout.setVisibility(View.GONE);
        }
    }

    private void showLoading(boolean showIt) {
        loadingLayout.setVisibility(showIt ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void registerCallbacks() {
        registerHandler(44, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                AttendancePM response = AttendancePM.fromBundle(msg.getData());
                switch (response.getSubCMD()) {
                    case 7:
                        // A reply for another enterprise leaves the loading layout as it is.
                        if (dataManager.getEnterpriseId() == response.getCmd15()) {
                            // Loading is hidden only by the reply for this view's list (flag26).
                            if(response.getFlag26() == processed) {
                                showLoading(false);
                            }
                        }
                        break;
                }
            }
        });
    }
}
