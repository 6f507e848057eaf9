/*
 * Department contact picker made of a horizontal navigation strip and a member list. Both adapters
 * read the shared SelectMemberFG, and refreshes arrive through listeners keyed "3" (members) and
 * "9" (navigation). When no current company is set, resuming requests type 3 data and shows a
 * loading dialog. The registered handler 11 hides that dialog and refreshes the lists when a
 * packet with subCMD 40 arrives. With two or more companies, the title shows the current company
 * and a drop-down arrow, and tapping it opens a company dialog that switches companies through
 * getHeadLoader.
 */
package com.selnotec.main.view.selectObject;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.SelectMemberActivity;
import com.selnotec.main.adapter.HeaderFooterAdapter;
import com.selnotec.main.adapter.member.DepartMemberAdapter;
import com.selnotec.main.adapter.member.DepartNavAdapter;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objmgr.SelectMemberFG;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.processPM.ProcessPacket;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.widget.ConfirmDialogs;
import com.selnotec.main.widget.checkbox.BaseImageCheckBox;
import com.selnotec.main.widget.dialog.WaitDialogManager;
import com.selnotec.main.widget.newDialog.CommonDialog;

import java.util.LinkedList;

public class SelectMemberFromContactDepartView extends BaseView {
    private SelectMemberActivity selectActivity;

    private SelectMemberFG memberFG;

    private RecyclerView memberList;
    private RecyclerView navigationList;
    private DepartMemberAdapter memberAdapter;
    private DepartNavAdapter navigationAdapter;

    /**
     * Built even in single-select mode, where its row is never added as a header. onResumeView and
     * the selection listener call refresh on it unconditionally.
     */
    private SelectAllHolder selectAllHolder;

    /**
     * Created on first show and released in onReleaseView.
     */
    private WaitDialogManager loadingDialog = null;
    /**
     * Rebuilt on every title tap. It is kept as a field so the position callback can dismiss it
     * and onReleaseView can close it.
     */
    private CommonDialog memberDialog = null;

    {
        setLayoutRes(R.layout.act_select_member_from_contact_depart);
    }

    public static SelectMemberFromContactDepartView create(BaseActivity activity, SelectMemberFG memberFG) {
        SelectMemberFromContactDepartView view = new SelectMemberFromContactDepartView();
        // memberFG is assigned before attachActivity because the override calls
        // memberFG.initCompanyInfo. Reversing these two lines would throw NullPointerException.
        view.memberFG = memberFG;
        view.attachActivity(activity);
        view.inflateView();
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        memberList = (RecyclerView) rootView.findViewById(R.id.selectRv);
        memberAdapter = new DepartMemberAdapter(selectActivity, memberFG);
        View selectAll = inflater.inflate(R.layout.layout_select_all, null);
        selectAllHolder = new SelectAllHolder(selectAll);
        // The select-all header exists only in multi-select mode.
        if(!memberFG.isSingleSelectMode())
        {
            memberAdapter.addHeaderView(selectAll);
        }
        memberList.setLayoutManager(new LinearLayoutManager(activity));
        memberList.setAdapter(memberAdapter);

        navigationList = (RecyclerView) rootView.findViewById(R.id.navigationRv);
        navigationAdapter = new DepartNavAdapter(selectActivity, memberFG);
        navigationList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        navigationList.setAdapter(navigationAdapter);
        bindListeners();
        return rootView;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
        selectActivity = (SelectMemberActivity) activity;
        memberFG.initCompanyInfo(selectActivity.getMainApp());
    }

    @Override
    public void onResumeView() {
        // With a company already chosen, only a redraw is needed. Otherwise data is requested and
        // the loading dialog stays up until handler 11 or the timeout ends it.
        if (memberFG.hasCurrentCompany()) {
            refreshList();
        } else {
            // the company waits for its contacts limit (SelectMemberFG takes the reply)
            if (selectActivity.getMainApp().getUserViewData() != null)
                selectActivity.getMainApp().getUserViewData().checkContactsLimit((BaseActivity) selectActivity, true);
            memberFG.refreshByType((BaseActivity) selectActivity, 3);
            toggleLoading(true);
        }

        // Runs on every resume so the select-all mark and the title match memberFG after a return
        // from another screen.
        selectAllHolder.refresh(memberFG.isAllCurrentDepartSelected());
        refreshTitle();
    }

    /**
     * With fewer than two companies the icon is hidden whatever isOnOff is. Otherwise true shows
     * the up arrow while the dialog is open, and false shows the down arrow.
     */
    private void updateArrowIcon(boolean isOnOff)
    {
        if(memberFG.getCompanyDataCount() < 2)
        {
            selectActivity.setTitleIconVisible(false);
        }
        else
        {
            selectActivity.setTitleIcon(isOnOff ? R.drawable.ic_arrow_drop_up
                    : R.drawable.ic_arrow_drop_down);
        }
    }

    private void refreshTitle()
    {
        updateArrowIcon(false);
        final String title;
        // For example, a single company uses the configured selection title, while three companies
        // show the current company's name.
        if(memberFG.getCompanyDataCount() < 2)
        {
            title = memberFG.getSelectConfig().getSelectMemberTitle();
        }
        else
        {
            title = memberFG.getCurrentCompanyName();
        }
        selectActivity.initSecModule(title);
    }

    /**
     * If the switch left no current company, type 3 data is requested and loading is shown.
     * Otherwise any loading dialog is hidden. The lists are redrawn in both cases.
     */
    private void toggleSelectMode() {
        if (!memberFG.hasCurrentCompany()) {
            memberFG.refreshByType((BaseActivity) selectActivity, 3);
            toggleLoading(true);
        } else {
            toggleLoading(false);
        }
        refreshList();
    }

    private void getHeadLoader(int companyId) {
        // Lists and loading state update only when setCurrentCompany reports a change. The title
        // and arrow are reset either way.
        if (memberFG.setCurrentCompany(selectActivity, companyId)) {
            toggleSelectMode();
        }
        refreshTitle();
    }

    @Override
    protected void registerCallbacks()
    {
        registerHandler(11, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message message) {
                final ProcessPacket packet = ProcessPacket.fromBundle(message.getData());
                // Only subCMD 40 on handler 11 ends loading. Other packets on this handler are
                // ignored here.
                if(packet.getSubCMD() == 40)
                {
                    toggleLoading(false);
                    refreshList();
                }
            }
        });
    }

    private void refreshList() {
        navigationAdapter.notifyDataSetChanged();
        memberAdapter.notifyDataSetChanged();
        // The navigation strip is hidden while no company is current.
        navigationList.setVisibility(memberFG.hasCurrentCompany() ? View.VISIBLE : View.GONE);
    }

    private void toggleLoading(boolean show) {
        if (show) {
            if (loadingDialog == null) {
                loadingDialog = new WaitDialogManager(selectActivity);
            }

            // Returning early keeps repeated resumes or switches from stacking a second timer on
            // the dialog.
            if (loadingDialog.isShowing()) {
                return;
            }

            // The wait dialog is cancelable and timed at 60000 ms (60 s). The guard returns true
            // after calling isNetworkReady.
            loadingDialog.showTimingCancelable(selectActivity.getStringRes(R.string.company_contacts_loading),
                    60000, null, new WaitDialogManager.TimeoutGuard() {
                        @Override
                        public boolean canStop() {
                            selectActivity.isNetworkReady();
                            return true;
                        }
                    });
        } else {
            // Hiding is a no-op when the dialog was never created or is already hidden.
            if (loadingDialog == null) return;
            if (!loadingDialog.isShowing()) return;

            loadingDialog.dismiss();
        }
    }

    @Override
    public boolean handleKey(int keyCode) {
        return memberFG.isCurrentCompany(keyCode);
    }

    /**
     * Wraps the select-all header row. The checkbox is made non-clickable so taps reach the whole
     * row's listener.
     */
    private class SelectAllHolder {
        View itemView;
        BaseImageCheckBox checkBox;

        SelectAllHolder(View itemView) {
            this.itemView = itemView;
            checkBox = (BaseImageCheckBox) itemView.findViewById(R.id.selectIv);
            checkBox.setCheckedImages(R.drawable.bg_selected, R.drawable.bg_unselect);
            checkBox.setClickable(false);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row toggles to the opposite of the current mark. The mark changes only
                    // when selectAllMembers returns true, so a refused select-all leaves it as it
                    // was.
                    boolean selectAll = !checkBox.isChecked();
                    if(memberFG.selectAllMembers(selectActivity, selectAll))
                    {
                        checkBox.setChecked(selectAll);
                    }
                }
            });
        }

        void refresh(boolean selected)
        {
            // The row is hidden with no current company or an empty member list, and shown with
            // the given state otherwise.
            if(!memberFG.hasCurrentCompany() || memberAdapter.getDataCount() <= 0)
            {
                itemView.setVisibility(View.GONE);
                return;
            }
            itemView.setVisibility(View.VISIBLE);
            checkBox.setChecked(selected);
        }
    }

    private void bindListeners() {
        memberFG.setListener(String.valueOf(3),
                new ConfirmDialogs.DataChangeListener() {
                    @Override
                    public void onDataChanged(boolean deleted) {
                        memberAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onItemChanged(int position, int change, String searchString) {
                        memberAdapter.search(searchString);
                    }
                });

        memberFG.setListener(String.valueOf(9),
                new ConfirmDialogs.DataChangeListener() {
                    @Override
                    public void onDataChanged(boolean deleted) {
                        navigationAdapter.notifyDataSetChanged();
                        // After a change the strip scrolls to its last item.
                        navigationList.scrollToPosition(navigationAdapter.getItemCount() - 1);
                    }

                    @Override
                    public void onItemChanged(int position, int change, String searchString) {
                        navigationAdapter.search(searchString);
                    }
                });

        memberFG.setSelectChangeListener(new SelectMemberFG.OnSelectChangeListener() {
            @Override
            public void onSelectionChanged(boolean allSelected) {
                selectAllHolder.refresh(allSelected);
            }
        });

        memberAdapter.setItemListener(new HeaderFooterAdapter.HeaderFooterItemListener() {
            @Override
            public void onItemClick(View v, int position) {
                memberFG.clickOneItemForContact(selectActivity, position);
            }

            @Override
            public void onItemLongClick(View v, int position) {
            }
        });

        selectActivity.setTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the title does nothing outside the COMPANY_CONTACT view type or with
                // fewer than two companies.
                if (memberFG.getViewType() != SelectMemberFG.ViewType.COMPANY_CONTACT
                        || memberFG.getCompanyDataCount() < 2) return;
                final LinkedList<Integer> companyIds = memberFG.getCompanyIds();
                final HashList<Integer, String> companyNames = new HashList<>();
                final HashList<Integer, Integer> colors = new HashList<>();

                // Builds two maps keyed by company id in getCompanyIds order. One maps each id to
                // its name. The other maps it to color flag 1 for a blocked enterprise and 0
                // otherwise.
                for (Integer companyId : companyIds) {
                    companyNames.putLast(companyId, memberFG.getCompanyName(companyId.intValue()));
                    colors.putLast(companyId, selectActivity.getMainApp().isEnterpriseBlocked(companyId.intValue()) ? 1 : 0);
                }

                memberDialog = new CommonDialog.Builder(selectActivity)
                        .setCancelType(2)
                        .setListItemsColored(companyNames,colors)
                        .setIndexListener(new CommonDialog.IndexListener() {
                            @Override
                            public void onIndexSelected(int index) {
                                // The index callback switches company but leaves the dialog open.
                                // The position callback below also dismisses it.
                                getHeadLoader(index);
                            }
                        })
                        .setPositionListener(new CommonDialog.PositionListener() {
                            @Override
                            public void onPositionSelected(int position) {
                                getHeadLoader(position);
                                memberDialog.dismiss();
                            }
                        })
                        .setSelectedPosition(1)
                        .create();

                // Cancelling resets the arrow to point down, because neither selection callback
                // fires on cancel.
                memberDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        updateArrowIcon(false);
                    }
                });

                selectActivity.positionDialog(memberDialog);
                // The arrow is flipped up just before the dialog appears.
                updateArrowIcon(true);
                memberDialog.show();
            }
        });
    }

    @Override
    public void onReleaseView() {
        super.onReleaseView();

        if (memberAdapter != null) {
            memberAdapter.release();
            memberAdapter = null;
        }
        if (navigationAdapter != null) {
            navigationAdapter.release();
            navigationAdapter = null;
        }
        if (loadingDialog != null) {
            loadingDialog.release();
            loadingDialog = null;
        }
        if(memberDialog != null)
        {
            // dismissSafely is used because the dialog may already be closed.
            memberDialog.dismissSafely();
            memberDialog = null;
        }
        selectActivity = null;
        memberList = null;
    }
}
