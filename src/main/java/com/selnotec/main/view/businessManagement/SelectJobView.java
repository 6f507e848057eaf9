/*
 * Shows a list of jobs and lets the user choose one for a staff member. setMode must be called
 * before onCreateView, because restoreSelection only runs in mode 1. In that mode it reads the
 * staff member's job and company values from the app's selection holder. Tapping a row updates
 * selectedJobId and enables the done item only while it differs from the starting job. With the
 * network up, done writes the new job id and name into the shared DetailViewData, queues
 * StaffManageMessage sub command 16 and closes. A reusable view shows a loading layer on resume
 * and requests the list with sub command 10; the reply under command 31 hides it.
 */
package com.selnotec.main.view.businessManagement;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.businessManagement.SelectJobActivity;
import com.selnotec.main.adapter.ItemClickRecyclerAdapter;
import com.selnotec.main.adapter.enterprise.JobSelectAdapter;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.objmgr.organization.SelectJobMgr;
import com.selnotec.main.processPM.StaffManageMessage;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.viewData.DetailViewData;
import com.selnotec.main.widget.ConfirmDialogs.DataChangeListener;

public class SelectJobView extends BaseView {
    private SelectJobActivity jobActivity = null;
    private JobSelectAdapter adapter = null;
    private SelectJobMgr dataModel = null;

    private RecyclerView recyclerView = null;
    private RelativeLayout loadingLayout = null;

    /**
     * Only the value 1 turns on restoring and saving the selection. onReleaseView sets this back
     * to 0.
     */
    private int mode = 0;
    /**
     * Job id at the time the screen opened, compared with selectedJobId to enable done and to
     * decide whether to send an update.
     */
    private int initialJobId = 0;
    private int selectedJobId = 0;
    /**
     * Holds the value read from getSelectedIndex, which is later sent as the company id and
     * compared in handleKey. It stays -1 until a restore succeeds.
     */
    private int currentJobId = -1;

    public SelectJobView() {
        setLayoutRes(R.layout.act_select_job);
    }

    public static SelectJobView create(BaseActivity activity) {
        SelectJobView ret = new SelectJobView();
        ret.attachActivity(activity);

        return ret;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        // Attaching the same activity again returns early, so the manager and adapter are not
        // rebuilt and handlers are not registered twice.
        if (jobActivity == activity) {
            return;
        }

        super.attachActivity(activity);
        jobActivity = (SelectJobActivity) activity;

        dataModel = new SelectJobMgr();
        dataModel.registerMsgHandlers(jobActivity);

        adapter = new JobSelectAdapter(jobActivity,
                dataModel.getJobNames());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_job_list);
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.rl_loading);

        recyclerView.setLayoutManager(new LinearLayoutManager(jobActivity));
        recyclerView.setAdapter(adapter);

        setupListeners();
        // Runs after the adapter is set on the list, because it marks the starting job on that
        // adapter.
        restoreSelection();

        return rootView;
    }

    @Override
    public boolean handleKey(int mask) {
        return (currentJobId == mask);
    }

    private void setupListeners() {
        dataModel.setListener("1/", new DataChangeListener() {
            @Override
            public void onDataChanged(boolean createNew) {
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onItemChanged(int start, int count, String key) {
            }
        });

        adapter.setItemClickListener(new ItemClickRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                int staffJobId = dataModel.getJobIdAt(position);

                // Rows with an id of 0 or below, and taps on the job already chosen, leave the
                // selection as it is, but done is still re-evaluated. Example: starting job 5, tap
                // id 7 and done is enabled; tap id 5 again and it is disabled.
                if (staffJobId > 0 && staffJobId != selectedJobId) {
                    selectedJobId = staffJobId;
                    adapter.setSelectedPosition(selectedJobId);
                    adapter.notifyDataSetChanged();
                }

                jobActivity.getMenuHelper().setItemEnabled(0, initialJobId != selectedJobId);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });
    }

    private void restoreSelection() {
        if (1 == mode) {
            DetailViewData detailViewData = jobActivity.getMainApp().getSelectionHolder().getStaffViewData();
            if (detailViewData != null) {
                // The job id is read from getUnreadCount and the company value from
                // getSelectedIndex, the same fields that the done handler writes back and sends.
                selectedJobId = detailViewData.getUnreadCount();
                currentJobId = detailViewData.getSelectedIndex();

                initialJobId = selectedJobId;
                adapter.setSelectedPosition(initialJobId);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.item_first:
                // A network state of 0 shows the error message and keeps the screen open without
                // saving.
                if (0 == jobActivity.getMainApp().getNetworkMonitor().getState()) {
                    jobActivity.showMessage(jobActivity.getStringRes(R.string.net_error_please_check));
                } else {
                    // An update is sent only in mode 1 with a changed job. Otherwise done simply
                    // closes the screen.
                    if (selectedJobId != initialJobId && (1 == mode)) {
                        DetailViewData detailViewData = jobActivity.getMainApp().getSelectionHolder().getStaffViewData();
                        if (detailViewData != null) {
                            detailViewData.setUnreadCount(selectedJobId);
                            // The alias is set before the message is built, because
                            // setStaffJobName reads it back, which keeps the name and id in step.
                            detailViewData.setAlias(dataModel.getJobName(selectedJobId));
                            // 通知服务器
                            StaffManageMessage msg = StaffManageMessage.ofSubCmd(16);
                            // Every field goes into slot 0: the staff uid from getIndex and the
                            // company from getSelectedIndex.
                            msg.setStaffUid(detailViewData.getIndex(), 0);
                            msg.setCompanyId(detailViewData.getSelectedIndex(), 0);
                            msg.setStaffJobId(selectedJobId, 0);
                            msg.setStaffJobName(detailViewData.getAlias(), 0);

                            jobActivity.addTask(msg);
                        }
                    }
                    // The screen closes even when no DetailViewData was available to update.
                    jobActivity.onBackClicked();
                }
                break;

            case android.R.id.home:
                jobActivity.onBackClicked();
                break;

            default:
                break;
        }

        return true;
    }

    @Override
    public void onResumeView() {
        super.onResumeView();

        if (isReusable()) {
            // Loading stays visible until the command 31 handler sees the sub command 10 reply.
            loadingLayout.setVisibility(View.VISIBLE);
            StaffManageMessage msg = StaffManageMessage.ofSubCmd(10);
            // The list request uses currentJobId as the company id, which is -1 if no selection
            // was restored.
            msg.setCompanyId(currentJobId, 0);
            jobActivity.addTask(msg);
        }
    }

    @Override
    public void onReleaseView() {
        super.onReleaseView();
        jobActivity = null;

        if (null != dataModel) {
            dataModel.release();
            dataModel = null;
        }

        if (null != adapter) {
            adapter.release();
            adapter = null;
        }

        recyclerView = null;
        loadingLayout = null;
        // Resetting the mode means a reused view needs setMode again before it will restore or
        // save a selection.
        mode = 0;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    protected void registerCallbacks() {
        registerHandler(31, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                StaffManageMessage subMsg = StaffManageMessage.fromBundle(msg.getData());
                // Other staff-management sub commands are ignored, so only the list reply hides
                // the loading layer.
                if (subMsg.getSubCMD() == 10) {
                    loadingLayout.setVisibility(View.GONE);
                }
            }
        });
    }
}
